/*
 * Describes a purchasable item by id, duration and flags, and can cross process or component
 * boundaries as a Parcelable. writeToParcel and CREATOR.createFromParcel must read and write the
 * same seven values in the same order. Equality and hashing use all seven fields.
 */
package app.billing

import android.os.Parcel
import android.os.Parcelable
import com.welnedor.android.donate.vo.TimeUnit

class Sku constructor(
    val id: String,
    val time: Int,
    val timeUnit: TimeUnit,
    val isSubscribable: Boolean,
    val isActive: Boolean,
    val isConsumable: Boolean,
    val isHottest: Boolean
) : Parcelable {
    /**
     * Returns 0, meaning the parcel carries no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Sku) return false

        if (id != other.id) return false
        if (time != other.time) return false
        if (timeUnit != other.timeUnit) return false
        if (isSubscribable != other.isSubscribable) return false
        if (isActive != other.isActive) return false
        if (isConsumable != other.isConsumable) return false
        if (isHottest != other.isHottest) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + timeUnit.hashCode()
        result = 31 * result + (if (isSubscribable) 1 else 0)
        result = 31 * result + (if (isActive) 1 else 0)
        result = 31 * result + (if (isConsumable) 1 else 0)
        result = 31 * result + (if (isHottest) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Sku(id=$id, time=$time, timeUnit=$timeUnit, subscribable=$isSubscribable, active=$isActive, consumable=$isConsumable, hottest=$isHottest)"
    }

    /**
     * The field order here must match the reads in createFromParcel exactly. timeUnit is written
     * by enum name, so renaming a constant breaks parcels written earlier. Booleans are written as
     * ints, 1 for true and 0 for false.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeInt(time)
        out.writeString(timeUnit.name)
        out.writeInt(if (isSubscribable) 1 else 0)
        out.writeInt(if (isActive) 1 else 0)
        out.writeInt(if (isConsumable) 1 else 0)
        out.writeInt(if (isHottest) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Sku> =
            object : Parcelable.Creator<Sku> {
                // The non-null assertions throw if a string slot holds null. TimeUnit.valueOf
                // throws IllegalArgumentException for a name it does not know. Any nonzero int is
                // read back as true.
                override fun createFromParcel(parcel: Parcel): Sku {
                    return Sku(
                        parcel.readString()!!,
                        parcel.readInt(),
                        TimeUnit.valueOf(parcel.readString()!!),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )
                }

                // The array holds nulls; the caller fills it in.
                override fun newArray(size: Int): Array<Sku?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
