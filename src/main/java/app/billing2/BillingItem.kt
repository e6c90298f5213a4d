/*
 * Holds one billing option, with value equality over every field except originalPrice, so two
 * items that differ only in original price count as equal and hash alike.
 */
package app.billing2

data class BillingItem(
    val id:String,
    val period: Int,
    val periodUnit: String,
    val price:String,
    val discount:Float,
    val originalPrice:String,
    var description:String? = null,
    var isSelected:Boolean
) {
    // originalPrice 不参与相等比较和哈希计算
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BillingItem

        if (id != other.id) return false
        if (period != other.period) return false
        if (periodUnit != other.periodUnit) return false
        if (price != other.price) return false
        if (discount != other.discount) return false
        if (description != other.description) return false
        return isSelected == other.isSelected
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Each step multiplies by 31 and adds the next field's hash, in the order equals compares
        // them; description and isSelected are var, so reassigning either changes the result.
        result = 31 * result + period
        result = 31 * result + periodUnit.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + discount.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + isSelected.hashCode()
        return result
    }
}
