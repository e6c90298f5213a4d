/*
 * Backs `BaseBillingHelper` with the product-details query API. Each query sends one product entry
 * per `Sku`, all of the requested type. A successful reply becomes a list of `Product`, with price
 * data from the chosen pricing phase or one-time offer. The list is sorted by `timeUnit` before it
 * reaches the listener, and a failed reply gives an empty list. Launching a purchase reads the
 * `ProductDetails` kept inside the `Product`. It uses an offer token and, when an old order is
 * given, that order's token for replacement.
 */
package donate.billing

import android.app.Activity
import app.billing.Order
import app.billing.Product
import app.billing.Sku
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

class ProductBillingHelper(billingClient: BillingClient) : BaseBillingHelper(billingClient) {

  override fun launchBillingFlow(activity: Activity, sku: Product, order: Order?): BillingResult {
    // The cast holds only for a `Product` built by this helper, whose stored detail is a
    // `ProductDetails`.
    val productDetails = sku.productDetails as ProductDetails
    // For subscriptions only the first offer's token is used. If a subscription has no offers the
    // token is null, and `!!` below throws.
    val offerToken = if (productDetails.productType == BillingClient.ProductType.SUBS) {
      productDetails.subscriptionOfferDetails?.get(0)?.offerToken
    } else {
      productDetails.oneTimePurchaseOfferDetails?.zza() ?: ""
    }
    val productDetailsParams = listOf(
      BillingFlowParams.ProductDetailsParams
        .newBuilder()
        .setProductDetails(productDetails)
        .setOfferToken(offerToken!!)
        .build()
    )
    val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(productDetailsParams)
    // A non-null order makes the launch replace the purchase identified by the order's token.
    order?.run {
      billingFlowParamsBuilder.setSubscriptionUpdateParams(
        BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(token).build()
      )
    }
    return billingClient.launchBillingFlow(activity,
      billingFlowParamsBuilder.build())
  }

  override fun querySkuDetailsWithType(
    type: String,
    productIds: List<Sku>,
    listener: (List<Product>) -> Unit,
  ) {
    // Every entry gets the same type, since the base class has already grouped entries by type.
    val productList = productIds.map {
      QueryProductDetailsParams.Product.newBuilder()
        .setProductId(it.id)
        .setProductType(type).build()
    }
    val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
    billingClient.queryProductDetailsAsync(params) {
      billingResult, productDetailsList ->
      onProductDetailsResult(listener, productIds, billingResult, productDetailsList)
    }
  }

  private fun onProductDetailsResult(
    listener: (List<Product>) -> Unit,
    productIds: List<Sku>,
    billingResult: BillingResult,
    productDetailsList: List<ProductDetails>,
  ) {
    // A failed reply still calls the listener with an empty list, so the base class counts this
    // group as answered.
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      val splitAll = mutableListOf<Product>()
      productDetailsList.forEach { productDetails ->
        val item = if (productDetails.productType == BillingClient.ProductType.SUBS) {
          // Only the first subscription offer is read, and a subscription without offers throws
          // here.
          val pricingPhases =
            productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList
          // Prefer the recurring phase; fall back to the first one.
          val pricingPhase =
            pricingPhases.firstOrNull { it.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING }
              ?: pricingPhases[0]
          createSkuInfo(
            products = productIds,
            sku = productDetails.productId,
            price = pricingPhase.formattedPrice,
            isSubs = true,
            priceAmountMicros = pricingPhase.priceAmountMicros,
            priceCurrencyCode = pricingPhase.priceCurrencyCode,
            formattedPeriodUnit = pricingPhase.billingPeriod,
            productDetail = productDetails
          )
        } else {
          val oneTimePurchaseOfferDetails = productDetails.oneTimePurchaseOfferDetails
          // A one-time product with no offer is still listed, with an empty price, zero micros and
          // no currency.
          if (null == oneTimePurchaseOfferDetails) {
            createSkuInfo(productIds,
              productDetails.productId,
              "",
              false,
              0,
              "",
              "",
              productDetails)
          } else {
            createSkuInfo(
              products = productIds,
              sku = productDetails.productId,
              price = oneTimePurchaseOfferDetails.formattedPrice,
              isSubs = false,
              priceAmountMicros = oneTimePurchaseOfferDetails.priceAmountMicros,
              priceCurrencyCode = oneTimePurchaseOfferDetails.priceCurrencyCode,
              formattedPeriodUnit = "",
              productDetail = productDetails
            )
          }
        }
        // The item is null when the store returns an id not present in `productIds`, and it is
        // then left out.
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
   * Orders products by `timeUnit` in ascending order and does not compare prices.
   */
  class PriceOrderComparator : Comparator<Product> {
    override fun compare(a: Product, b: Product): Int = compareValues(a.timeUnit, b.timeUnit)
  }
}
