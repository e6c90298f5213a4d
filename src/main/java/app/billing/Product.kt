/*
 * Holds one priced catalogue entry with its display price, price in micros, currency, billing
 * period and an untyped productDetails payload. Instances come either from the constructor or from
 * create, which takes the same values in a different order. Equality and hashing cover all ten
 * fields.
 */
package app.billing

import com.welnedor.android.donate.vo.TimeUnit

class Product constructor(
    val productId: String,
    val time: Int,
    val timeUnit: TimeUnit,
    val price: String,
    val isSubscribable: Boolean,
    val isHottest: Boolean,
    val priceMicros: Long,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val productDetails: Any
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Product) return false

        if (productId != other.productId) return false
        if (time != other.time) return false
        if (timeUnit != other.timeUnit) return false
        if (price != other.price) return false
        if (isSubscribable != other.isSubscribable) return false
        if (isHottest != other.isHottest) return false
        if (priceMicros != other.priceMicros) return false
        if (priceCurrencyCode != other.priceCurrencyCode) return false
        if (billingPeriod != other.billingPeriod) return false
        // productDetails is typed Any, so this check relies on that object's own equals. A payload
        // without value equality makes two otherwise identical Products unequal.
        if (productDetails != other.productDetails) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + timeUnit.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + (if (isSubscribable) 1 else 0)
        result = 31 * result + (if (isHottest) 1 else 0)
        result = 31 * result + priceMicros.hashCode()
        result = 31 * result + priceCurrencyCode.hashCode()
        result = 31 * result + billingPeriod.hashCode()
        // Whatever type is stored in productDetails must also supply a hashCode that matches its
        // equals, or the equals/hashCode contract breaks for Product.
        result = 31 * result + productDetails.hashCode()
        return result
    }

    override fun toString(): String {
        return "Product(id=$productId, time=$time, timeUnit=$timeUnit, price=$price, subscribable=$isSubscribable, hottest=$isHottest, priceMicros=$priceMicros, priceCurrencyCode=$priceCurrencyCode, billingPeriod=$billingPeriod, productDetails=$productDetails)"
    }

    companion object {
        /**
         * The parameters are reordered when passed to the constructor: price comes second here but
         * fourth in the constructor, and time and timeUnit move ahead of it. For example,
         * create("x", "1.00", true, 3, unit, ...) gives productId "x", time 3, timeUnit unit,
         * price "1.00".
         */
        fun create(sku: String, price: String, subscribable: Boolean, time: Int, timeUnit: TimeUnit, hottest: Boolean, priceMicros: Long, priceCurrencyCode: String, billingPeriod: String, productDetails: Any): Product {
            return Product(sku, time, timeUnit, price, subscribable, hottest, priceMicros, priceCurrencyCode, billingPeriod, productDetails)
        }
    }
}
