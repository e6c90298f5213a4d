/*
 * Represents one store purchase, built from a billing-library Purchase through fromPurchase, and
 * keeps the raw purchase JSON next to the values copied out of it. The JSON is parsed once when
 * the object is created. Equality, hashing and toString all use the same nine constructor values.
 */
package app.billing

import com.android.billingclient.api.Purchase
import org.json.JSONObject

class Order constructor(
    val sku: String,
    private val time: Long,
    val token: String,
    private val active: Boolean,
    val isRenewing: Boolean,
    var isAcknowledged: Boolean,
    private val purchased: Boolean,
    var isSubscription: Boolean,
    private val json: String
) {

    /**
     * Parsing happens at construction time, so JSON that is not valid throws JSONException and no
     * Order is created.
     */
    private val parsedJson = JSONObject(json)

    /**
     * Equality includes the mutable isAcknowledged and isSubscription flags, so changing either
     * one after insertion also changes hashCode and can strand the object in a HashSet or HashMap.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Order) return false

        if (sku != other.sku) return false
        if (time != other.time) return false
        if (token != other.token) return false
        if (active != other.active) return false
        if (isRenewing != other.isRenewing) return false
        if (isAcknowledged != other.isAcknowledged) return false
        if (purchased != other.purchased) return false
        if (isSubscription != other.isSubscription) return false
        if (json != other.json) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sku.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + (if (active) 1 else 0)
        result = 31 * result + (if (isRenewing) 1 else 0)
        result = 31 * result + (if (isAcknowledged) 1 else 0)
        result = 31 * result + (if (purchased) 1 else 0)
        result = 31 * result + (if (isSubscription) 1 else 0)
        result = 31 * result + json.hashCode()
        return result
    }

    override fun toString(): String {
        return "Order(sku=$sku, time=$time, token=$token, active=$active, renewing=$isRenewing, acknowledged=$isAcknowledged, purchased=$purchased, subscription=$isSubscription, _json=$json)"
    }

    init {
        parsedJson.optString("developerPayload")
    }

    companion object {

        /**
         * Only the first SKU of the purchase is kept, and get(0) throws when the list is empty.
         * For example, a purchase with SKUs [a, b] yields sku "a". The active and isSubscription
         * values are always passed as true here.
         */
        fun fromPurchase(purchase: Purchase): Order {
            val sku: String = purchase.getSkus().get(0)
            val time = purchase.getPurchaseTime()
            val token = purchase.getPurchaseToken()
            val isRenewing = purchase.isAutoRenewing()
            val isAcknowledged = purchase.isAcknowledged()
            // purchased is true only when getPurchaseState() returns exactly 1, and false for any
            // other state.
            val purchased = purchase.getPurchaseState() == 1
            val json = purchase.getOriginalJson()
            return Order(sku, time, token, true, isRenewing, isAcknowledged, purchased, true, json)
        }
    }
}
