/*
 * Stores donation and purchase state in one private SharedPreferences file and wraps a
 * GoogleBillingClient that shares it. init must run first. Before it, the save and get methods do
 * nothing or return null. The lookup methods instead throw, because they dereference prefs!! or
 * the lateinit client. findPurchasedProduct checks SubscriptionPlans first and falls back to the
 * legacy SKU lists, and getActiveOrder maps that product back to its owned order.
 */
package app.subscription

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.billing.Order
import app.billing.Sku
import app.music.callback.GoogleBillingClient
import com.welnedor.android.donate.vo.TimeUnit

object DonateManager {
    lateinit var client: GoogleBillingClient


    var prefs: SharedPreferences? = null
        private set

    @Volatile
    private var initialized: Boolean = false

    @JvmStatic
    fun isEnabled(): Boolean {
        return true
    }

    @JvmStatic
    fun init(application: Application, debug: Boolean) {
        // The flag is set before the client is built, so any repeated call returns here without
        // creating a second client.
        if (initialized) return
        initialized = true
        prefs = application.getSharedPreferences("donate_prefs", Context.MODE_PRIVATE)
        // The client gets the same prefs instance this object reads.
        client = GoogleBillingClient(application, prefs!!).also { it.initialize() }
    }

    @JvmStatic
    fun saveInAppOrder(sku: String?, orderToken: String?) {
        prefs?.edit()?.let { editor ->
            editor.putString("inapp_sku", sku)
            editor.putString("inapp_order_token", orderToken)
            // apply writes asynchronously, so both keys are committed together without blocking
            // the caller.
            editor.apply()
        }
    }

    @JvmStatic
    fun saveValidation(isValid: Boolean, exp: Long) {
        prefs?.edit()?.let { editor ->
            editor.putBoolean("validated", isValid)
            editor.putLong("validated_time", exp)
            editor.apply()
        }
    }

    fun getInAppSku(): String? {
        return prefs?.getString("inapp_sku", null)
    }

    fun getInAppOrderToken(): String? {
        return prefs?.getString("inapp_order_token", null)
    }

    // Matches purchased orders against the comma-separated SKU lists stored in prefs;
    // the "l" list is checked first, then the "s" list.
    fun findLegacySubscription(orders: List<Order>): Sku? {
        val rosterSku = prefs!!.getString("donate_ls_l_skus", null).let { skus ->
            skus?.split(",")?.firstOrNull {
                // This is a substring test, so a stored entry "gold_year" matches an order whose
                // sku is "gold".
                orders.any { ord -> it.contains(ord.sku) }
            }
        }
        if (rosterSku != null) return Sku(rosterSku, 1, TimeUnit.NONE, false, true, true, false)

        val singleSku = prefs!!.getString("donate_ls_s_skus", null).let { skus ->
            skus?.split(",")?.firstOrNull {
                orders.any { ord -> it.contains(ord.sku) }
            }
        }
        if (singleSku != null) return Sku(singleSku, 1, TimeUnit.NONE, true, true, true, false)
        return null
    }

    /**
     * The owned order of the purchased product (see findPurchasedProduct), or null when nothing
     * owned matches a plan or a legacy sku.
     */
    fun getActiveOrder(): Order? {
        val product = findPurchasedProduct() ?: return null
        // Only an exact id match counts here.
        return client.purchases.firstOrNull { it.sku == product.id }
    }

    fun findPurchasedProduct(): Sku? {
        return SubscriptionPlans.getAllPlans()
            .firstOrNull { sku -> client.purchases.any { it.sku == sku.id } }
            ?: findLegacySubscription(client.purchases)
    }
}
