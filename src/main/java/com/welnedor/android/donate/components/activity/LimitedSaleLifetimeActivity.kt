/*
 * Lifetime version of the limited sale screen: it requests a non-subscription sale SKU plus an
 * optional original SKU, shows both prices with the original struck through, and saves the SKUs of
 * reported orders before the base class disables purchasing.
 */
package com.welnedor.android.donate.components.activity

import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.content.edit
import app.billing.Order
import app.billing.Product
import app.billing.Sku
import com.welnedor.android.donate.vo.TimeUnit
import app.subscription.DonateManager
import v89.solvavan.supersound.R

class LimitedSaleLifetimeActivity : LimitedSaleActivity(R.layout.activity_limited_sale_lifetime) {
    override fun onMusicListUpdated(list: List<Order>) {
        // Requires DonateManager.prefs to be set, since !! throws otherwise; orders with SKUs a
        // and b are stored as "a,b", and an empty list as "". Saving happens before super, which
        // then disables the button.
        val prefs = DonateManager.prefs!!
        prefs.edit {
            putString("donate_ls_l_skus",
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
                isSubscribable = false,
                isActive = true,
                isConsumable = false,
                isHottest = false
            ),
        ).apply {
            // Without an original SKU the list holds only the sale SKU, and onFoldersLoaded then
            // shows an empty original price.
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
    }

    /**
     * If the sale SKU is not among the products, nothing is updated; otherwise both prices are set
     * on the UI thread.
     */
    override fun onFoldersLoaded(products: List<Product>) {
        val current = products.find {
            it.productId == sku
        }?: return
        val original = products.find {
            it.productId == originalSku
        }
        runOnUiThread {
            priceTextView.text = current.price
            originalPriceTextView.text = original?.price ?: ""
        }
    }

    private lateinit var priceTextView: TextView
    private lateinit var originalPriceTextView: TextView

    override fun disablePurchaseButton(button: Button) {
        super.disablePurchaseButton(button)
        button.setText(R.string.thank_for_professional_lifetime)
    }
}
