/*
 * Base screen for a time-limited purchase offer: onCreate reads the SKU from the launching intent,
 * registers itself as the billing listener, requests details for the SKUs the subclass builds, and
 * starts a countdown. Leaving by back press or the close view goes through showAbandonedDialog,
 * which can turn the leave into launchPurchase while the countdown runs. When the billing client
 * reports an updated order list, productsLoaded becomes true, which stops the dialog from
 * appearing, and the purchase button is disabled. Subclasses supply the layout and buildSkus, and
 * may extend disablePurchaseButton.
 */
package com.welnedor.android.donate.components.activity

import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import app.billing.Order
import app.billing.Sku
import app.music.callback.GoogleBillingClient
import app.music.callback.MusicListListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welnedor.android.donate.widget.CountingDownTextView
import app.subscription.DonateManager
import v89.solvavan.supersound.R

abstract class LimitedSaleActivity(@LayoutRes contentLayoutId: Int = 0) : AppCompatActivity(contentLayoutId),
    MusicListListener {
    // While the offer is still counting down and nothing was bought, ask the user before leaving;
    // next(true) means the user chose to buy.
    private fun showAbandonedDialog(next: (Boolean) -> Unit) {
        if (!productsLoaded && countingDownView.counting) {
            val dialogView =
                layoutInflater.inflate(R.layout.layout_limited_sale_abandoned, null)
            abandonedCountdownView =
                dialogView.findViewById(R.id.limited_sale_abandoned_counting_down)
            val dialog = MaterialAlertDialogBuilder(this).setView(dialogView).setCancelable(false)
                .create()
            abandonedPositiveButton = dialogView.findViewById(R.id.limited_sale_abandoned_positive)
            abandonedPositiveButton?.setOnClickListener {
                dialog.dismiss()
                next(true)
            }
            dialogView.findViewById<View>(R.id.limited_sale_abandoned_negative)
                .setOnClickListener {
                    dialog.dismiss()
                    countingDownView.stop()
                    next(false)
                }
            dialog.show()
        } else {
            next(false)
        }
    }

    override fun onBackPressed() {
        showAbandonedDialog {
            if (it) {
                client.launchPurchase(this, sku)
            } else {
                super.onBackPressed()
            }
        }
    }

    protected lateinit var sku: String
    protected var originalSku: String? = null
        private set
    private lateinit var countingDownView: CountingDownTextView
    protected lateinit var purchaseButton: Button
    private lateinit var client: GoogleBillingClient
    private lateinit var skus: List<Sku>
    override fun onMusicListLoaded(orders: List<Order>) {}
    /**
     * The flag is set at once, while the button change is posted to the UI thread so the view is
     * touched there; subclasses save the orders before calling this.
     */
    override fun onMusicListUpdated(list: List<Order>) {
        productsLoaded = true
        runOnUiThread {
            disablePurchaseButton(purchaseButton)
        }
    }

    override fun onListCleared() {}
    override fun onMusicError(code: Int, message: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SKU comes first from a "sku" query parameter of the intent's data URI, then from a
        // "sku" extra; a missing or empty value finishes the screen before any billing setup, so
        // the lateinit fields stay unset.
        val skuParam = intent.data?.getQueryParameter("sku") ?: intent.getStringExtra("sku")
        if (skuParam.isNullOrEmpty()) {
            finish()
            return
        }
        // DonateManager.init has to run before its client is read, and the listener is set before
        // refreshSkuDetails so that request's results reach this activity.
        DonateManager.init(application, false)
        client = DonateManager.client
        sku = skuParam

        // Looked up the same way as the SKU and may stay null, in which case subclasses build only
        // the sale SKU.
        originalSku = intent.data?.getQueryParameter("original") ?: intent.getStringExtra("original")

        skus = buildSkus(sku, originalSku)
        client.setListener(this)
        client.refreshSkuDetails(skus)
        countingDownView = findViewById(R.id.limited_sale_offer_time)
        findViewById<View>(R.id.limited_sale_back).setOnClickListener {
            showAbandonedDialog {
                if (it) {
                    client.launchPurchase(this, sku)
                } else {
                    finish()
                }
            }
        }
        purchaseButton = findViewById(R.id.limited_sale_purchase)
        purchaseButton.setOnClickListener {
            client.launchPurchase(this, sku)
        }

        // The countdown starts only if the view is not already counting; offerDuration defaults to
        // 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes. When the callback reports over, both
        // the page button and the dialog's buy button are disabled.
        if (!countingDownView.counting) {
            countingDownView.duration = offerDuration
            countingDownView.start(10) { s, over ->
                abandonedCountdownView?.text = s
                if (over) {
                    purchaseButton.isEnabled = false
                    abandonedPositiveButton?.isEnabled = false
                }
            }
        }
        AnalyticsTracker.instance.start()
    }

    abstract fun buildSkus(sku: String, originalSku: String?): List<Sku>

    /**
     * Null until the abandon dialog has been built; the countdown callback writes through ?., so
     * ticks before then change nothing here.
     */
    private var abandonedCountdownView: TextView? = null
    private var abandonedPositiveButton: Button? = null
    /**
     * Overrides must call super so the button is disabled; subclasses then change its text.
     */
    @CallSuper
    open fun disablePurchaseButton(button: Button) {
        button.isEnabled = false
    }

    private var productsLoaded = false
    open val offerDuration = 30*60*1000L
}
