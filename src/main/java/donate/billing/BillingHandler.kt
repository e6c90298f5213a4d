/*
 * Gives callers one entry point to a `BillingClient`: product lookups, purchase queries and
 * purchase launches. The first `querySkuDetails` call picks a helper, either
 * `ProductBillingHelper` or `SubsBillingHelper`, based on whether the client supports product
 * details. That helper is then kept and reused. Results for both lookups and purchase queries are
 * re-posted on the main dispatcher, so listeners run there.
 */
package donate.billing

import android.app.Activity
import app.billing.Order
import app.billing.Product
import app.billing.Sku
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BillingHandler(private val billingClient: BillingClient) {
  /**
   * A `SupervisorJob` keeps one failing listener coroutine from cancelling the scope and stopping
   * later deliveries.
   */
  private val scope = CoroutineScope(SupervisorJob())
  private var billingHelper: BaseBillingHelper? = null

  /**
   * Needs an earlier `querySkuDetails` call to have set `billingHelper`, otherwise `!!` throws.
   * The old order is passed on only when `isRenewing` is true, otherwise null. Only a non-null
   * order makes the helpers add subscription-update parameters.
   */
  fun launchBillingFlow(activity: Activity, sku: Product, oldOrder: Order?):
    BillingResult =
    billingHelper!!.launchBillingFlow(activity, sku, oldOrder.takeIf { it?.isRenewing == true })

  fun queryPurchase(type: String, queryPurchaseListener: PurchasesResponseListener) {
    val queryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(type).build()
    billingClient.queryPurchasesAsync(
      queryPurchaseParams
    ) { billingResult: BillingResult, purchases: List<Purchase> ->
      onPurchasesResult(queryPurchaseListener, billingResult, purchases)
    }
  }

  private fun onPurchasesResult(
    queryPurchaseListener: PurchasesResponseListener,
    billingResult: BillingResult,
    purchases: List<Purchase>,
  ) {
    // The client may call back on another thread, so the listener is moved to the main dispatcher.
    scope.launch(Dispatchers.Main) {
      queryPurchaseListener.onQueryPurchasesResponse(billingResult, purchases)
    }
  }

  fun querySkuDetails(products: List<Sku>, listener: (List<Product>) -> Unit) {
    // The feature check runs only once, and the chosen helper stays for the life of this handler.
    if (null == billingHelper) {
      // Use the ProductDetails API when supported, otherwise fall back to SkuDetails.
      val feature = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
      billingHelper = when (feature.responseCode) {
        BillingClient.BillingResponseCode.OK -> {
          ProductBillingHelper(billingClient)
        }
        else -> SubsBillingHelper(billingClient)
      }
    }
    billingHelper?.querySkuDetails(products) {
      scope.launch(Dispatchers.Main) {
        listener(it)
      }
    }
  }
}
