/*
 * Wraps one shared Google Play BillingClient so that callers receive purchase, purchase-history
 * and SKU-detail results as raw JSON strings instead of library objects. setBillingClient must run
 * before any query. Each query first checks that a client is set and ready, then starts the
 * library's asynchronous call. The private handler for that call turns the response into a list of
 * JSON strings, or a map of SKU to JSON, for the caller's listener.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class BillingWrapper private constructor() {
    // Lazily created single instance, held by a nested class
    private object SingletonHolder {
        private val INSTANCE = BillingWrapper()

        val instance: BillingWrapper
            get() = INSTANCE
    }

    companion object {
        val instance: BillingWrapper
            get() = SingletonHolder.instance
    }

    /**
     * Stays null until setBillingClient runs, and a later call replaces the client used by every
     * query.
     */
    private var billingClient: BillingClient? = null

    fun setBillingClient(billingClient: BillingClient) {
        this.billingClient = billingClient
    }

    fun queryPurchases(type: String, listener: (List<String>) -> Unit) {
        // With no client set, the method returns without invoking the listener at all, whereas a
        // client that is not ready gets an empty result.
        val client = billingClient ?: return

        if (!client.isReady) {
            listener.invoke(emptyList())
            return
        }

        client.queryPurchasesAsync(type) { billingResult, purchases ->
            handlePurchases(listener, billingResult, purchases)
        }
    }

    fun queryPurchaseHistory(type: String, listener: (List<String>) -> Unit) {
        val client = billingClient ?: return

        if (!client.isReady) {
            listener.invoke(emptyList())
            return
        }

        client.queryPurchaseHistoryAsync(type) { billingResult, purchaseHistoryRecords ->
            handlePurchaseHistory(
                listener,
                billingResult,
                purchaseHistoryRecords
            )
        }
    }

    fun querySkuDetails(
        type: String,
        skus: List<String>,
        listener: (Map<String, String>) -> Unit
    ) {
        val client = billingClient ?: return

        if (!client.isReady) {
            listener.invoke(emptyMap())
            return
        }

        val skuDetailsParams = SkuDetailsParams
            .newBuilder()
            .setSkusList(skus)
            .setType(type).build()

        client.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsResults ->
            handleSkuDetails(listener, billingResult, skuDetailsResults)
        }
    }

    private fun handlePurchases(
        listener: (List<String>) -> Unit, billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // A non-OK response code and an OK response with no purchases both reach the listener as
        // the same empty list.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK ||
            purchases.isEmpty()) {
            listener.invoke(emptyList())
            return
        }
        listener.invoke(purchases.map { it.originalJson }.toList())
    }

    private fun handlePurchaseHistory(
        listener: (List<String>) -> Unit,
        billingResult: BillingResult,
        purchaseHistoryRecords: List<PurchaseHistoryRecord>?
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK ||
            purchaseHistoryRecords.isNullOrEmpty()) {
            listener.invoke(emptyList())
            return
        }
        listener.invoke(purchaseHistoryRecords.map { it.originalJson }.toList())
    }

    private fun handleSkuDetails(
        listener: (Map<String, String>) -> Unit,
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK ||
            skuDetailsList.isNullOrEmpty()) {
            listener.invoke(emptyMap())
            return
        }

        val list = mutableMapOf<String, String>()
        // Keys are SKU ids, so if two entries share a SKU, the later one's JSON overwrites the
        // earlier and the map holds one entry for it.
        skuDetailsList.forEach { list[it.sku] = it.originalJson }

        listener.invoke(list)
    }
}
