/*
 * Abstract subscription version of the limited sale screen: it builds a subscribable sale SKU plus
 * an optional original SKU, and records the SKUs of reported orders under its own preference key.
 * It also exposes the price views and parseDurationMonths so concrete subclasses can fill in the
 * price and period text.
 */
package com.welnedor.android.donate.components.activity

import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.content.edit
import app.billing.Order
import app.billing.Sku
import com.welnedor.android.donate.vo.TimeUnit
import app.subscription.DonateManager
import v89.solvavan.supersound.R

abstract class LimitedSaleSubBasicActivity :
    LimitedSaleActivity(R.layout.activity_limited_sale_sub) {
    override fun onMusicListUpdated(list: List<Order>) {
        // Same flow as the lifetime screen but under "donate_ls_s_skus"; DonateManager.prefs must
        // be non-null, and the SKUs are saved before super disables the button.
        val prefs = DonateManager.prefs!!
        prefs.edit {
            putString("donate_ls_s_skus",
                list.joinToString(",") {
                    it.sku
                })
        }
        super.onMusicListUpdated(list)
    }

    override fun buildSkus(sku: String, originalSku: String?): List<Sku> {
        return mutableListOf<Sku>(
            Sku(
                sku,
                0,
                TimeUnit.NONE,
                isSubscribable = true,
                isActive = true,
                isConsumable = false,
                isHottest = false
            ),
        ).apply {
            if (originalSku != null) {
                add(
                    Sku(
                        originalSku, 12, TimeUnit.YEAR, true, true, true, false
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        priceTextView = findViewById(R.id.limited_sale_price_now)
        originalPriceTextView = findViewById(R.id.limited_sale_price_original)
        originalPriceTextView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // These lateinit views are assigned only here, so reading them before this onCreate has
        // run throws.
        priceTimeTextView = findViewById(R.id.limited_sale_price_time)
    }

    protected lateinit var priceTextView: TextView
    protected lateinit var originalPriceTextView: TextView
    protected lateinit var priceTimeTextView: TextView

    override fun disablePurchaseButton(button: Button) {
        super.disablePurchaseButton(button)
        button.setText(R.string.thank_for_subscribe)
    }

    // Converts a period such as "P3M" or "P1Y" to a number of months; other units give 0.
    protected fun parseDurationMonths(duration: String): Int {
        // Takes the characters between the leading letter and the trailing unit: "P3M" gives 3,
        // "P1Y" gives 1 × 12 = 12, and "P2W" gives 0; a compound value such as "P1Y6M" makes toInt
        // throw NumberFormatException.
        val number = duration.substring(1, duration.length - 1).toInt()
        return when (duration.substring(duration.length - 1, duration.length)) {
            "M" -> {
                number
            }
            "Y" -> {
                number * 12
            }
            else -> {
                0
            }
        }
    }
}
