/*
 * Backs `BaseBillingHelper` with the older SKU-details query API. It sends one request per product
 * type listing every id in the group. Each returned `SkuDetails` becomes a `Product`, and the list
 * is sorted by `timeUnit`. A failed reply gives the listener an empty list. Launching a purchase
 * uses the stored `SkuDetails`, plus the old order's token when an order is given.
 */
package donate.billing

import android.app.Activity
import android.util.Log
import app.billing.Order
import app.billing.Product
import app.billing.Sku
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class SubsBillingHelper(billingClient: BillingClient) : BaseBillingHelper(billingClient) {
  override fun launchBillingFlow(activity: Activity, sku: Product, order: Order?): BillingResult {
    // The cast holds only for a `Product` built by this helper; a `Product` holding
    // `ProductDetails` fails here.
    val skuDetail = sku.productDetails as SkuDetails
    val skuDetailsParams = BillingFlowParams.newBuilder()
      .setSkuDetails(skuDetail).apply {
        // A non-null order turns the launch into a subscription update against the order's
        // purchase token.
        order?.run {
          setSubscriptionUpdateParams(
            BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(token)
              .build()
          )
        }
      }
      .build()
    return billingClient.launchBillingFlow(activity, skuDetailsParams)
  }

  override fun querySkuDetailsWithType(
    type: String,
    productIds: List<Sku>,
    listener: (List<Product>) -> Unit,
  ) {
    Log.d("billing", "billing querySkuDetailsWithType start. $type")
    val params = SkuDetailsParams.newBuilder().setSkusList(productIds.map { it.id })
      .setType(type).build()
    billingClient.querySkuDetailsAsync(
      params
    ) { billingResult, dets ->
      onSubsDetailsResult(type, listener, productIds, billingResult, dets)
    }
  }

  private fun onSubsDetailsResult(
    type: String,
    listener: (List<Product>) -> Unit,
    productIds: List<Sku>,
    billingResult: BillingResult,
    dets: List<SkuDetails>?,
  ) {
    Log.d(
      "billing",
      "billing querySkuDetailsWithType finish. $type $dets"
    )
    // A failed reply still calls the listener with an empty list so that the base class can finish
    // aggregating.
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      Log.i(
        "billing",
        "query sku details for subs success.\n${
          dets?.joinToString(
            separator = "\n"
          )
        }"
      )
      val splitAll = mutableListOf<Product>()
      // The reply list may be null, and `orEmpty` turns that into no items. `isSubs` comes from
      // the type each detail reports, not from the requested type.
      dets.orEmpty().forEach { skuDetails ->
        val item = createSkuInfo(
          products = productIds,
          sku = skuDetails.sku,
          price = skuDetails.price,
          isSubs = skuDetails.type == BillingClient.SkuType.SUBS,
          priceAmountMicros = skuDetails.priceAmountMicros,
          priceCurrencyCode = skuDetails.priceCurrencyCode,
          formattedPeriodUnit = skuDetails.subscriptionPeriod,
          productDetail = skuDetails
        )
        // Store ids that match no local `Sku` give null and are dropped.
        if (null != item) {
          splitAll.add(item)
        }
      }
      splitAll.sortWith(PriceOrderComparator())
      listener(splitAll)
    } else {
      listener(emptyList())
    }
  }

  /**
   * Sorts ascending by `timeUnit`, the same rule used by the product-details helper.
   */
  class PriceOrderComparator : Comparator<Product> {
    override fun compare(p0: Product, p1: Product): Int = compareValues(p0.timeUnit, p1.timeUnit)
  }
}
