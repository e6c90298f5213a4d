/*
 * Declares the shared base for the two billing helpers, which turn lists of `Sku` entries into
 * store queries and store replies into `Product` objects. `querySkuDetails` drops inactive entries
 * and splits the rest into subscription and in-app groups. It then calls the subclass's
 * `querySkuDetailsWithType` once for each non-empty group and collects the replies. The caller's
 * listener fires once, with the combined list, after every group has answered. `createSkuInfo`
 * merges a store reply with the matching local `Sku`.
 */
package donate.billing

import android.app.Activity
import android.util.Log
import app.billing.Order
import app.billing.Product
import app.billing.Sku
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

abstract class BaseBillingHelper(val billingClient: BillingClient) {
  abstract fun launchBillingFlow(activity: Activity, sku: Product, order: Order?): BillingResult
  abstract fun querySkuDetailsWithType(
    type: String,
    productIds: List<Sku>,
    listener: (List<Product>) -> Unit
  )

  /**
   * Looks up the local `Sku` whose id equals the store id and copies its `time`, `timeUnit` and
   * `isHottest` next to the store price fields; returns null when no id matches, e.g. store id "b"
   * against entries with id "a" only.
   */
  fun createSkuInfo(
    products: List<Sku>,
    sku: String,
    price: String,
    isSubs: Boolean,
    priceAmountMicros: Long,
    priceCurrencyCode: String,
    formattedPeriodUnit: String,
    productDetail: Any
  ) = products.find { it.id == sku }?.let { product ->
    Product.create(
      sku,
      price,
      isSubs,
      product.time,
      product.timeUnit,
      product.isHottest,
      priceAmountMicros,
      priceCurrencyCode,
      formattedPeriodUnit,
      productDetail
    )
  }

  /**
   * The listener gets an empty list when the client is not ready or no active entries remain. For
   * example, three entries with one inactive, one subscribable and one not give two groups, two
   * queries, and a single callback with both results.
   */
  fun querySkuDetails(productIds: List<Sku>, listener: (List<Product>) -> Unit) {
    if (billingClient.isReady.not()) {
      Log.d("billing", "Play billing client has not ready.")
      listener(emptyList())
      return
    }
    val activeProductIds = productIds.filter { it.isActive }
    val (subIds, productIds) = activeProductIds.partition { it.isSubscribable }
    val result = mutableListOf<Product>()
    val types = mutableMapOf<String, List<Sku>>()
    if (subIds.isNotEmpty()) {
      types[BillingClient.ProductType.SUBS] = subIds
    }
    if (productIds.isNotEmpty()) {
      types[BillingClient.ProductType.INAPP] = productIds
    }
    if (types.isEmpty()) {
      Log.d("billing", "productIds is empty.")
      listener(emptyList())
      return
    }
    Log.d("billing", "billing querySkuDetails size:${types.size} with $this")
    // Results are delivered once every product type has answered.
    types.forEach {
      querySkuDetailsWithType(it.key, it.value) { dets ->
        result.addAll(dets)
        // Each group is removed from the map only when its reply arrives, so an emptied map means
        // every group has replied and the merged list is complete.
        types.remove(it.key)
        if (types.isEmpty()) {
          Log.d(
            "billing",
            "billing querySkuDetails postValue $result"
          )
          listener(result)
        }
      }
    }
  }
}
