/*
 * Builds the upgrade screen: it lists the features, shows one option view per billing product and
 * lets the user buy the selected product. Orders and products arrive through the MusicListListener
 * callbacks: onMusicListLoaded picks a plan set and asks the client for its products, and
 * onFoldersLoaded turns exactly four products into BillingItems and binds them. One of three
 * binders, chosen by styleIndex, fills the option rows, and tapping a row triggers a purchase.
 * applyStatusOnUi rebuilds the buttons and menu from orderList whenever orders change. The layout
 * must be set in onCreate before any lazy view is read, and option views must be inflated before
 * they are bound.
 */
package com.welnedor.billing

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.FunctionAdapter
import app.audio2.EventReporter
import app.billing.Order
import app.billing.Product
import app.ads.RemoteConfigManager
import app.currency.CurrencyFormatter
import app.decoration.SpaceItemDecoration
import app.media.MediaUtils
import app.billing2.BillingItem
import app.billing2.FunctionSpec
import app.music.callback.GoogleBillingClient
import app.music.callback.MusicListListener
import app.download.ResourceUtil
import app.subscription.DonateManager
import app.subscription.SubscriptionPlans
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solvavan.supersound.BaseActivity
import com.solvavan.supersound.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Registers itself as the billing client's listener in onCreate, so the client's product and order
 * callbacks land on this activity; they can come off the main thread and are routed back to it
 * before touching views.
 */
class ProfessionalActivity : BaseActivity(), MusicListListener {
    /**
     * Assigned from DonateManager.client in onCreate; used to launch purchases and to clear the
     * listener in onDestroy.
     */
    private lateinit var billingService: GoogleBillingClient
    /**
     * The item both bottom buttons purchase. It is set to the hottest product when items are built
     * and replaced whenever an option row is tapped; while it is null, the buttons do nothing and
     * back just closes the screen.
     */
    private var selectedItem: BillingItem? = null
    private var pendingItem: BillingItem? = null
    private var styleIndex = 0
    @Volatile
    private var optionsAdded = false
    private val optionsLock = Any()
    /**
     * Sorted copy of the current BillingItems; row i of the options container is bound to element
     * i.
     */
    private val billingItems = mutableListOf<BillingItem>()

    /**
     * Both dialogs are built on first use and then reused.
     */
    private var abandonDialog: AlertDialog? = null
    private var recoverDialog: AlertDialog? = null
    private var promoHelper: LoadingOverlay? = null
    /**
     * Created only while the user has no orders; it repeats forever, so applyStatusOnUi and
     * onDestroy end it.
     */
    private var pulseAnimator: ValueAnimator? = null

    /**
     * Entry point passed by the caller; a missing extra becomes the text "null" through
     * toString().
     */
    private var fromSource: String = ""
    /**
     * Label of the last purchase attempt, kept so onMusicListUpdated can report where a completed
     * purchase started.
     */
    private var currentSource = ""

    /**
     * These lookups run on first access and cache their result, so none of them may be read before
     * setContentView in onCreate.
     */
    private val professional_subscribe by lazy { findViewById<TextView>(R.id.professional_subscribe) }
    private val professional_purchase by lazy { findViewById<TextView>(R.id.professional_purchase) }
    private val professional_subscribe_description by lazy { findViewById<TextView>(R.id.professional_subscribe_description) }
    private val professional_purchase_description by lazy { findViewById<TextView>(R.id.professional_purchase_description) }
    private val professional_functions by lazy { findViewById<RecyclerView>(R.id.professional_functions) }
    private val fl_professional_description by lazy { findViewById<FrameLayout>(R.id.fl_professional_description) }

    override fun readIntentExtras() {
        fromSource = intent.getStringExtra(EXTRA_FROM).toString()
        // Without the extra, the style comes from the "pro_page_version" remote config value; 3
        // selects the grid and discount layout, 0 to 2 their own option layouts.
        styleIndex = intent.getIntExtra(
            EXTRA_STYLE_INDEX,
            RemoteConfigManager.getInstance().getInt("pro_page_version")
        )
    }

    /**
     * Lazy because ResourceUtil resolves drawables by name through this activity, which only has
     * usable resources once it is created; it is first read in onCreate when submitted to the
     * adapter.
     */
    private val functionItems by lazy {
        listOf(
            FunctionSpec(
                R.string.professional_function_0,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_remove_ad"),
                -290229
            ),
            FunctionSpec(
                R.string.professional_function_0,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_remove_ad"),
                -290229
            ),
            FunctionSpec(
                R.string.hifi_quality,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_hifi"),
                -16655620
            ),
            FunctionSpec(
                R.string.senior_edit,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_trick_edit"),
                -10066177
            ),
            FunctionSpec(
                R.string.text_to_sound,
                ResourceUtil.getResourceId(this, "drawable", "ic_tool_tts"),
                -288707
            ),
            FunctionSpec(
                R.string.professional_function_2,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_free_music"),
                -15615235
            ),
            FunctionSpec(
                R.string.professional_function_3,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_block_v2a"),
                -16724822
            ),
            FunctionSpec(
                R.string.professional_function_4,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_block_convert"),
                -21145
            ),
            FunctionSpec(
                R.string.professional_function_5,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_block_compress"),
                -16721153
            ),
            FunctionSpec(
                R.string.professional_function_6,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_block_volume"),
                -21145
            ),
            FunctionSpec(
                R.string.customer_support,
                ResourceUtil.getResourceId(this, "drawable", "ic_function_feature_privilege"),
                -16655620
            ),
            FunctionSpec(
                R.string.professional_function_7,
                ResourceUtil.getResourceId(this, "drawable", "ic_professional_new_features"),
                -15615235
            )
        )
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_professional)

        // Lets long description text scroll inside its fixed-size TextView.
        professional_subscribe_description.movementMethod = ScrollingMovementMethod.getInstance()
        professional_purchase_description.movementMethod = ScrollingMovementMethod.getInstance()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.upgrade_pro)
            // The toolbar's up arrow goes through the same abandon dialog as the back key instead
            // of closing the screen.
            toolbar.setNavigationOnClickListener { this@ProfessionalActivity.onNavigationClick(it) }
        }
        billingService = DonateManager.client

        val adapter = FunctionAdapter(styleIndex)
        professional_functions.adapter = adapter
        // Style 3 shows the features in two columns; getSpanSize gives position 0 both columns, so
        // the first feature spans the full width as a header.
        if (styleIndex == 3) {
            val layoutManager = GridLayoutManager(this, 2)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
            }
            professional_functions.layoutManager = layoutManager
        } else {
            // Other styles keep the layout manager set in the layout and only add spacing between
            // items.
            professional_functions.addItemDecoration(SpaceItemDecoration(this, 16))
        }
        adapter.submitList(functionItems)

        // Shared by both bottom buttons, which is what lets the option rows start a purchase by
        // calling callOnClick on whichever button is visible.
        val purchaseClickListener: (View) -> Unit = {
            selectedItem?.let {
                startPurchase(it.id, null, "订阅_订阅按钮")
            }
        }
        professional_subscribe.setOnClickListener(purchaseClickListener)
        professional_purchase.setOnClickListener(purchaseClickListener)
        EventReporter.getInstance().logProStep(1, styleIndex)
        EventReporter.getInstance().logAdDismiss(fromSource, styleIndex)
        // The overlay's callback re-queries purchases, which is how the user can retry restoring
        // them from the loading view.
        promoHelper = LoadingOverlay(this) { restorePurchases() }

        // From here the client delivers products, orders and cancellations to the listener methods
        // below.
        billingManager.setListener(this)

        // Every emitted billing state shows the loading overlay again; onFoldersLoaded hides it
        // with a result once four products arrive.
        billingManager.state.observe(this) {
            promoHelper?.showLoading()
        }
        // First pass uses the orders already known to the client when the activity was
        // constructed, before any callback arrives.
        refreshStatus()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_professional, menu)
        // Items are picked by position, so the menu resource must keep its two items in this
        // order.
        val manageItem = menu?.getItem(0)
        val changeItem = menu?.getItem(1)
        // The first item shows only when there are no orders, the second only when the first order
        // is a subscription, and neither shows for a one-time purchase.
        if (orderList.isEmpty()) {
            manageItem?.isVisible = true
            changeItem?.isVisible = false
        } else if (orderList[0].isSubscription) {
            manageItem?.isVisible = false
            changeItem?.isVisible = true
        } else {
            manageItem?.isVisible = false
            changeItem?.isVisible = false
        }
        return true
    }

    override fun onDestroy() {
        // Detaching first stops late billing callbacks from reaching views that are being torn
        // down.
        billingService.setListener(null)
        promoHelper?.cancelTimeout()
        super.onDestroy()
        // The animator repeats without end and keeps scaling the buttons, so it is stopped here.
        pulseAnimator?.takeIf { it.isStarted }?.let { it.end() }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed so the abandon dialog decides whether the screen closes.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAbandonDialog()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_manage -> {
                // The first order's sku is passed on; with no orders the item does nothing.
                if (orderList.isNotEmpty()) {
                    ManageProfessionalActivity.start(this, orderList[0].sku)
                }
            }

            R.id.action_resume -> {
                // Its buttons are method references: the positive one only dismisses, the negative
                // one opens mail support.
                if (recoverDialog == null) {
                    recoverDialog = MaterialAlertDialogBuilder(this, R.style.MdDialog)
                        .setTitle(R.string.professional_recover_title)
                        .setMessage(R.string.professional_recover_description)
                        .setPositiveButton(R.string.sure, ::onSureClick)
                        .setNegativeButton(R.string.contact_us, ::onContactClick)
                        .create()
                }
                recoverDialog!!.show()
            }
        }
        // The selection is not reported as consumed here; the superclass result is returned for
        // both items.
        return super.onOptionsItemSelected(item)
    }

    override fun onFoldersLoaded(productList: List<Product>) {
        Log.i("billing", "onProductsAvailable size=${productList.size}")
        // Any other count is ignored, so productList stays as it was and no option rows are
        // inflated or bound.
        if (productList.size == 4) {
            this.productList = productList
            Log.i("billing", "professional_subscribe size=${productList.size}")
            // The callback can arrive off the main thread, so all view changes are posted to the
            // UI thread.
            runOnUiThread {
                Log.i("billing", "runOnUiThread size=${productList.size}")
                promoHelper?.showResult(true)
                professional_subscribe.visibility = View.VISIBLE
                // Only INVISIBLE is turned visible; a description hidden as GONE by
                // applyStatusOnUi for a lifetime owner stays hidden.
                if (fl_professional_description.visibility == View.INVISIBLE) {
                    fl_professional_description.visibility = View.VISIBLE
                }
                refreshProfessionOptions()
            }
        }
    }

    private fun refreshProfessionOptions() {
        Log.i("billing", "refreshProfessionOptions size=${productList.size}")

        // The last one-period product is the price base; the first product otherwise.
        var baseSku = productList[0]
        for (sku in productList) {
            if (sku.time == 1) {
                baseSku = sku
            }
        }
        // All amounts are formatted in the base product's currency.
        val currencyFormatter = CurrencyFormatter(baseSku.priceCurrencyCode)

        val enabledItems = mutableListOf<BillingItem>()
        for (sku in productList) {
            val price: String
            val discount: Float
            if (sku.isSubscribable) {
                // Example: a one-period base at 9_990_000 micros and a 12-period product at
                // 59_990_000 give an undiscounted total of 119_880_000, a discount of 1 −
                // 59.99/119.88 ≈ 0.4996 and an undiscounted price of 119.88; the base itself gets
                // discount 0.
                val originalPriceMicros = baseSku.priceMicros * sku.time.toFloat()
                discount = 1 - sku.priceMicros / originalPriceMicros
                val originPrice = originalPriceMicros / 1000000
                price = currencyFormatter.formatAmount(originPrice)
            } else {
                // Products that are not subscribable keep their store price and never show a
                // discount.
                price = sku.price
                discount = 0f
            }
            // The computed undiscounted price is passed next to the store price, and the product
            // marked hottest starts as selected.
            var billingItem = BillingItem(
                sku.productId,
                sku.time,
                sku.timeUnit.name,
                sku.price,
                discount,
                price,
                isSelected = sku.isHottest
            )

            // Only a selected item with a positive period gets the most-popular text; all others
            // get an empty string, which the binders read as no badge.
            billingItem.description =
                if (billingItem.period > 0 && billingItem.isSelected) getString(R.string.subs_most_popular) else ""

            if (billingItem.description == null) {
                val desc = getString(R.string.subs_most_popular)
                if (billingItem.isSelected) {
                    billingItem.description = desc
                }
            }
            // If several products are hottest, the last one in the list becomes the selection.
            if (billingItem.isSelected) {
                selectedItem = billingItem
            }
            enabledItems.add(billingItem)
        }

        if (enabledItems.isNotEmpty()) {
            // Sorting by id string gives a stable row order no matter what order the store
            // returns.
            val sortedItem = enabledItems.sortedWith { t, u -> compareValues(t.id, u.id) }
            // MainScope dispatches to the main thread later, so the addOptionViews call below runs
            // first and the rows exist before refreshOptionViews binds them.
            MainScope().launch {
                billingItems.clear()
                billingItems.addAll(sortedItem)
                refreshOptionViews()
            }
        }
        // Inflates one empty row per product; binding happens in the coroutine above.
        addOptionViews(productList.size)
    }

    private fun addOptionViews(size: Int) {
        Log.i("billing", "addProfessionalOptionViews size=$size")
        // With zero or fewer products nothing is inflated and optionsAdded stays false, so a later
        // call can still inflate.
        if (size <= 0) {
            return
        }
        // Cheap unlocked check first; the locked re-check makes sure only one caller sets the flag
        // and goes on to inflate.
        if (optionsAdded) {
            return
        }
        synchronized(optionsLock) {
            if (optionsAdded) {
                return
            }
            optionsAdded = true
        }
        Log.i("billing", "addProfessionalOptionViews styleIndex=$styleIndex")
        val professionalOptions = findViewById<LinearLayout>(R.id.professional_options)
        professionalOptions.removeAllViews()
        // Styles 3 and above, and negative values, all share the third alternate layout.
        val layoutId = when (styleIndex) {
            0 -> R.layout.layout_professional_option
            1 -> R.layout.layout_professional_option_1
            2 -> R.layout.layout_professional_option_2
            else -> R.layout.layout_professional_option_3
        }
        for (i in 0 until size) {
            // Inflated against the container for its layout params but attached by addView, so
            // child index i matches loop index i.
            val view = layoutInflater.inflate(layoutId, professionalOptions, false)
            professionalOptions.addView(view)
        }
    }

    private fun refreshOptionViews() {
        // Style 0 uses the purchase binder, style 3 the discount binder, and every other value,
        // including 1 and 2, the subscribe binder.
        when (styleIndex) {
            0 -> bindPurchaseOptionViews()
            3 -> bindDiscountOptionViews()
            else -> bindSubscribeOptionViews()
        }
    }

    private fun bindPurchaseOptionViews() {
        val professionalOptions = findViewById<LinearLayout>(R.id.professional_options)
        // Items beyond the inflated child count are skipped, and extra children are left unbound.
        billingItems.forEachIndexed { index, billingItem ->
            val optionItem = if (index < professionalOptions.childCount) {
                professionalOptions.getChildAt(index)
            } else null
            optionItem?.let { rootView ->
                rootView.background = ContextCompat.getDrawable(
                    this,
                    if (billingItem.period <= 0) {
                        R.drawable.ic_professional_purchase_option_bg
                    } else {
                        R.drawable.ic_professional_subscribe_option_bg
                    }
                )
                // The listener is replaced on every rebind, so it always refers to the current
                // item object.
                rootView.setOnClickListener {
                    billingItems.forEach {
                        // Exactly one item ends up selected, compared by equality with the tapped
                        // item.
                        it.isSelected = it == billingItem
                    }
                    selectedItem = billingItem
                    if (billingItem.period <= 0) {
                        professional_subscribe.visibility = View.GONE
                        professional_purchase.visibility = View.VISIBLE
                        professional_subscribe_description.visibility = View.GONE
                        professional_purchase_description.visibility = View.VISIBLE
                        // Clicking the visible button runs the shared purchase listener, so
                        // tapping a row starts a purchase of it right away unless applyStatusOnUi
                        // has disabled that button.
                        if (professional_purchase.isEnabled) {
                            professional_purchase.callOnClick()
                        }
                    } else {
                        professional_purchase.visibility = View.GONE
                        professional_subscribe.visibility = View.VISIBLE
                        professional_purchase_description.visibility = View.GONE
                        professional_subscribe_description.visibility = View.VISIBLE
                        if (professional_subscribe.isEnabled) {
                            professional_subscribe.callOnClick()
                        }
                    }
                    // Rebinding every row repaints the old and new selection.
                    refreshOptionViews()
                }
                // Set before the colors are picked, because the red or gray text color below
                // depends on it.
                rootView.isSelected = billingItem.isSelected

                val itemPeriod = rootView.findViewById<TextView>(R.id.billing_item_period)
                val itemPeriodUnit = rootView.findViewById<TextView>(R.id.billing_item_period_unit)
                val itemPrice = rootView.findViewById<TextView>(R.id.billing_item_price)
                val itemDiscount = rootView.findViewById<TextView>(R.id.billing_item_discount)
                val itemDescription =
                    rootView.findViewById<TextView>(R.id.billing_item_description)
                if (billingItem.period > 0) {
                    itemPeriod.text = billingItem.period.toString()

                    itemPeriodUnit.text = getString(R.string.period_units)

                    val textColor = rootView.resources.getColor(
                        if (rootView.isSelected) android.R.color.holo_red_light
                        else android.R.color.darker_gray
                    )

                    itemPeriod.setTextColor(textColor)
                    itemPeriodUnit.setTextColor(textColor)
                    itemPrice.setTextColor(textColor)
                    itemDiscount.setTextColor(textColor)
                    itemDescription.setTextColor(textColor)
                    itemDescription.text = billingItem.description
                } else {
                    val textColor =
                        rootView.resources.getColor(android.R.color.holo_blue_light)
                    // A lifetime product hides its period number and shows the lifetime and
                    // licence texts instead.
                    itemPeriod.visibility = View.INVISIBLE
                    itemPeriod.setTextColor(textColor)
                    itemPrice.setTextColor(textColor)
                    itemPeriodUnit.setTextColor(textColor)
                    itemDescription.setTextColor(textColor)
                    itemPeriodUnit.text = rootView.context.getString(R.string.lifetime)
                    itemDescription.text = rootView.context.getString(R.string.licence)
                }

                itemPrice.text = billingItem.price
                // Text is written only for a non-zero discount, so otherwise the view keeps
                // whatever it already shows. Example: 0.4996 × 100 rounds to 50, which fills the
                // format string's number.
                if (billingItem.discount != 0f) {
                    val discountString = rootView.context.getString(
                        R.string.subs_discount_description
                    )
                    val percentage = (billingItem.discount * 100).roundToInt()
                    val discount = String.format(discountString, percentage)
                    itemDiscount.text = discount
                }
            }
        }
    }

    private fun bindSubscribeOptionViews() {
        val professionalOptions = findViewById<LinearLayout>(R.id.professional_options)
        billingItems.forEachIndexed { index, billingItem ->
            val optionView = if ( index < professionalOptions.childCount) {
                // This layout's rows must have a ViewGroup root; the cast fails otherwise.
                professionalOptions.getChildAt(index) as ViewGroup
            } else null
            optionView?.let { rootView ->
                optionView.getChildAt(0).background = ContextCompat.getDrawable(
                    this,
                    if (billingItem.period <= 0) {
                        R.drawable.ic_professional_purchase_option_bg
                    } else {
                        R.drawable.ic_professional_subscribe_option_bg
                    }
                )
                rootView.setOnClickListener {
                    billingItems.forEach {
                        it.isSelected = it == billingItem
                    }
                    selectedItem = billingItem
                    if (billingItem.period <= 0) {
                        professional_subscribe.visibility = View.GONE
                        professional_purchase.visibility = View.VISIBLE
                        professional_subscribe_description.visibility = View.GONE
                        professional_purchase_description.visibility = View.VISIBLE
                        if (professional_purchase.isEnabled) {
                            professional_purchase.callOnClick()
                        }
                    } else {
                        professional_purchase.visibility = View.GONE
                        professional_subscribe.visibility = View.VISIBLE
                        professional_purchase_description.visibility = View.GONE
                        professional_subscribe_description.visibility = View.VISIBLE
                        if (professional_subscribe.isEnabled) {
                            professional_subscribe.callOnClick()
                        }
                    }
                    refreshOptionViews()
                }
                rootView.isSelected = billingItem.isSelected

                val itemPeriod = rootView.findViewById<TextView>(R.id.billing_item_period)
                val itemPeriodUnit = rootView.findViewById<TextView>(R.id.billing_item_period_unit)
                val itemPrice = rootView.findViewById<TextView>(R.id.billing_item_price)
                val itemDiscount = rootView.findViewById<TextView>(R.id.billing_item_discount)
                val itemHot = rootView.findViewById<ImageView>(R.id.tv_hot)
                // The badge shows for items with a non-empty description except one-period ones;
                // descriptions come from the hottest flag or from applyStatusOnUi for an owned
                // sku.
                if (!TextUtils.isEmpty(billingItem.description) && billingItem.period != 1) {
                    itemHot.visibility = View.VISIBLE
                } else {
                    itemHot.visibility = View.INVISIBLE
                }
                if (billingItem.period > 0) {
                    itemPeriod.text = billingItem.period.toString()

                    itemPeriodUnit.text = getString(R.string.period_units)

                    val textColor = rootView.resources.getColor(
                        if (rootView.isSelected) android.R.color.holo_red_light
                        else android.R.color.darker_gray
                    )

                    itemPeriod.setTextColor(textColor)
                    itemPeriodUnit.setTextColor(textColor)
                    itemPrice.setTextColor(textColor)
                    itemDiscount.setTextColor(textColor)
                    if (billingItem.discount != 0f) {
                        val discountString = rootView.context.getString(
                            R.string.subs_discount_description
                        )
                        val percentage = (billingItem.discount * 100).roundToInt()
                        val discount = String.format(
                            discountString,
                            percentage
                        )
                        itemDiscount.text = discount
                    }
                } else {
                    val textColor = rootView.resources.getColor(android.R.color.holo_blue_light)
                    itemPeriod.visibility = View.INVISIBLE
                    itemPeriod.setTextColor(textColor)
                    itemPrice.setTextColor(textColor)
                    itemPeriodUnit.setTextColor(textColor)
                    itemDiscount.setTextColor(textColor)
                    itemPeriodUnit.text = rootView.context.getString(R.string.lifetime)
                    itemDiscount.text = rootView.context.getString(R.string.licence)
                }

                itemPrice.text = billingItem.price
            }
        }
    }

    private fun bindDiscountOptionViews() {
        val professionalOptions = findViewById<LinearLayout>(R.id.professional_options)
        billingItems.forEachIndexed { index, billingItem ->
            val optionView = if (index < professionalOptions.childCount) {
                professionalOptions.getChildAt(index) as ViewGroup
            } else null
            optionView?.let { rootView ->
                optionView.getChildAt(0)?.let {
                    it.background = ContextCompat.getDrawable(
                        this,
                        if (billingItem.period <= 0) {
                            R.drawable.ic_professional_purchase_option_bg
                        } else {
                            R.drawable.ic_professional_subscribe_option_bg
                        }
                    )
                }
                rootView.setOnClickListener {
                    billingItems.forEach {
                        it.isSelected = it == billingItem
                    }
                    selectedItem = billingItem
                    if (billingItem.period <= 0) {
                        professional_subscribe.visibility = View.GONE
                        professional_purchase.visibility = View.VISIBLE
                        professional_subscribe_description.visibility = View.GONE
                        professional_purchase_description.visibility = View.VISIBLE
                        if (professional_purchase.isEnabled) {
                            professional_purchase.callOnClick()
                        }
                    } else {
                        professional_purchase.visibility = View.GONE
                        professional_subscribe.visibility = View.VISIBLE
                        professional_purchase_description.visibility = View.GONE
                        professional_subscribe_description.visibility = View.VISIBLE
                        if (professional_subscribe.isEnabled) {
                            professional_subscribe.callOnClick()
                        }
                    }
                    refreshOptionViews()
                }
                rootView.isSelected = billingItem.isSelected

                val itemPeriod =
                    rootView.findViewById<TextView>(R.id.billing_item_period)
                val itemPeriodUnit =
                    rootView.findViewById<TextView>(R.id.billing_item_period_unit)
                val itemPrice =
                    rootView.findViewById<TextView>(R.id.billing_item_price)
                val itemOriginPrice =
                    rootView.findViewById<TextView>(R.id.billing_item_original_price)
                val itemDiscount =
                    rootView.findViewById<TextView>(R.id.billing_item_discount)
                val itemHot =
                    rootView.findViewById<ImageView>(R.id.tv_hot)
                if (!TextUtils.isEmpty(billingItem.description) && billingItem.period != 1) {
                    itemHot.visibility = View.VISIBLE
                } else {
                    itemHot.visibility = View.INVISIBLE
                }
                if (billingItem.period > 0) {
                    itemPeriod.text = billingItem.period.toString()

                    itemPeriodUnit.text = getString(R.string.period_units)

                    val textColor = rootView.resources.getColor(
                        if (rootView.isSelected) android.R.color.holo_red_light
                        else android.R.color.darker_gray
                    )

                    itemPeriod.setTextColor(textColor)
                    itemPeriodUnit.setTextColor(textColor)
                    itemPrice.setTextColor(textColor)
                    itemDiscount.setTextColor(textColor)
                    itemOriginPrice.setTextColor(textColor)
                    if (billingItem.discount != 0f) {
                        val discountString = rootView.context.getString(
                            R.string.subs_discount_description
                        )
                        val percentage = (billingItem.discount * 100).roundToInt()
                        val discount = String.format(discountString, percentage)
                        itemDiscount.text = discount
                        // Assigning the flags replaces the paint's other flags with strike-through
                        // only, then shows the undiscounted price beside the real one.
                        itemOriginPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                        itemOriginPrice.text = billingItem.originalPrice
                    }
                } else {
                    val textColor =
                        rootView.resources.getColor(android.R.color.holo_blue_light)
                    itemPeriod.visibility = View.INVISIBLE
                    itemPeriod.setTextColor(textColor)
                    itemPrice.setTextColor(textColor)
                    itemPeriodUnit.setTextColor(textColor)
                    itemDiscount.setTextColor(textColor)
                    itemPeriodUnit.text = rootView.context.getString(R.string.lifetime)
                    itemDiscount.text = rootView.context.getString(R.string.licence)
                }

                itemPrice.text = billingItem.price
            }
        }
    }

    private fun refreshStatus() {
        // Order callbacks can arrive on a background thread, so the update is posted to the UI
        // thread.
        runOnUiThread(::applyStatusOnUi)
    }

    private fun applyStatusOnUi() {
        // A post can run after the activity has started finishing, when the views must no longer
        // change.
        if (isFinishing || isDestroyed) return
        // Makes onCreateOptionsMenu run again, so the menu follows the new orderList.
        invalidateOptionsMenu()
        // Buttons are re-enabled on every pass and disabled again below only when an order calls
        // for it.
        professional_subscribe.isEnabled = true
        professional_purchase.isEnabled = true
        recoverDialog?.takeIf { it.isShowing }?.dismiss()
        if (orderList.isEmpty()) {
            professional_subscribe.text = getString(R.string.subs_free_trail)
            professional_purchase.text = getString(R.string.upgrade_pro)

            // Built once and reused; values go 0 → 0.2 → 0 every 1600 ms, which onPulseUpdate
            // turns into button scaling.
            if (pulseAnimator == null) {
                pulseAnimator = ValueAnimator.ofFloat(0f, 0.2F, 0F).apply {
                    repeatCount = ValueAnimator.INFINITE
                    duration = 1600
                    addUpdateListener(::onPulseUpdate)
                }
            }
            pulseAnimator?.start()
        } else {
            // Any order stops the pulse; end() also snaps to the last value, 0, leaving the
            // buttons at normal size.
            pulseAnimator?.takeIf { it.isStarted }?.let { it.end() }
        }

        if (orderList.isNotEmpty()) {
            // A one-time purchase takes precedence: if any non-subscription order exists, the
            // subscription orders are ignored.
            val (subscriptions, purchases) = orderList.partition { it.isSubscription }
            if (purchases.isEmpty()) {
                if (subscriptions.isNotEmpty()) {
                    val order = subscriptions[0]
                    MainScope().launch {
                        val subButton: TextView = professional_subscribe
                        val purButton: TextView = professional_purchase
                        purButton.visibility = View.GONE
                        subButton.visibility = View.VISIBLE
                        // A renewing subscription disables both buttons; a lapsing one keeps the
                        // subscribe button enabled with resume text.
                        if (order.isRenewing) {
                            purButton.text = getString(R.string.thank_for_subscribe)
                            subButton.text = getString(R.string.thank_for_subscribe)
                            subButton.isEnabled = false
                            purButton.isEnabled = false
                        } else {
                            subButton.text = getString(R.string.subs_resume)
                        }
                        // The owned sku's row gets a description, which also makes its hot badge
                        // show in the badge styles, and the next rebind shows it.
                        billingItems.find {
                            it.id == order.sku
                        }?.let { billingItem ->
                            pendingItem = billingItem
                            billingItem.description =
                                if (!order.isRenewing) getString(R.string.cancel)
                                else getString(R.string.thank_for_subscribe)
                        }
                        refreshOptionViews()
                    }
                }
            } else {
                // Lifetime owners lose the description area and both buttons, with the purchase
                // button left showing a disabled thank-you.
                val order = purchases[0]
                MainScope().launch {
                    val subButton: TextView = professional_subscribe
                    val purButton: TextView = professional_purchase
                    val purchaseDescription: FrameLayout = fl_professional_description
                    purchaseDescription.visibility = View.GONE
                    subButton.visibility = View.GONE
                    purButton.visibility = View.VISIBLE
                    purButton.isEnabled = false
                    subButton.isEnabled = false
                    val text = getString(R.string.thank_for_professional_lifetime)
                    purButton.text = text
                    subButton.text = text
                }
            }
        }
    }

    override fun onMusicListLoaded(orderList: List<Order>) {
        Log.i("billing", "onOrdersAvailable size=${orderList.size}")
        // Stored before refreshStatus, which reads orderList when its posted task runs.
        this.orderList = orderList
        if (orderList.isNotEmpty()) {
            // If any order matches a V10 plan id, or there are no orders, the V10 plans are
            // loaded; orders that match no V10 plan load the V1 plans instead.
            val orderItem = SubscriptionPlans.getV10Plans().find { product ->
                orderList.any {
                    it.sku == product.id
                }
            }
            if (orderItem != null) {
                billingManager.refreshSkuDetails(SubscriptionPlans.getV10Plans())
            } else {
                billingManager.refreshSkuDetails(SubscriptionPlans.getV1Plans())
            }
        } else {
            billingManager.refreshSkuDetails(SubscriptionPlans.getV10Plans())
        }
        refreshStatus()
    }

    override fun onMusicListUpdated(orderList: List<Order>) {
        this.orderList = orderList
        // Completed or changed orders redraw the buttons and menu.
        refreshStatus()
        if (orderList.isNotEmpty()) {
            // Reports the first order's sku together with the entry point and the label of the
            // last purchase attempt.
            EventReporter.getInstance().logAppAge(
                this,
                orderList[0].sku,
                fromSource,
                currentSource,
                styleIndex
            )
        }
    }

    override fun onListCleared() {
        Toast.makeText(
            this,
            R.string.subs_canceled,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onMusicError(errorCode: Int, message: String) {
    }

    private fun restorePurchases() {
        // Results are not returned here; they come back through the listener callbacks.
        billingManager.queryAllPurchases()
    }

    private fun showAbandonDialog() {
        // The dialog is only offered when DonateManager is not enabled and products are loaded;
        // otherwise back just finishes.
        if (!DonateManager.isEnabled() && productList.isNotEmpty()) {
            val defaultItem = selectedItem
            if (defaultItem == null) {
                finish()
            } else {
                // Because the dialog is built once, its purchase button keeps the item selected at
                // that moment and the button text copied then.
                if (abandonDialog == null) {
                    val view = layoutInflater.inflate(R.layout.layout_professional_abandon, null)
                    abandonDialog = MaterialAlertDialogBuilder(this, R.style.MdDialog)
                        .setTitle(R.string.professional_abandon_title)
                        .setMessage(R.string.professional_description)
                        .setView(view)
                        .create()
                    view.findViewById<TextView>(R.id.negative_button).apply {
                        setText(R.string.discard)
                        setOnClickListener {
                            abandonDialog?.dismiss()
                            finish()
                        }
                    }
                    view.findViewById<TextView>(R.id.positive_button).apply {
                        // Reuses the subscribe button's current label, such as the free-trial
                        // text.
                        setText(professional_subscribe.text)
                        setOnClickListener {
                            startPurchase(defaultItem.id, null, "订阅_挽留")
                            abandonDialog?.dismiss()
                        }
                    }
                }
                abandonDialog?.show()
            }
        } else {
            finish()
        }
    }

    private fun startPurchase(id: String, payload: String?, source: String) {
        // Saved so onMusicListUpdated can report it once the purchase shows up.
        currentSource = source
        // The payload may be null; every call here passes null.
        billingService.launchPurchase(this, id, payload)
        EventReporter.getInstance().logAdImpression(
            id,
            fromSource,
            source,
            styleIndex
        )
    }

    /**
     * 导航栏点击
     */
    private fun onNavigationClick(view: View) = showAbandonDialog()

    private fun onSureClick(dialog: DialogInterface, which: Int) = dialog.dismiss()


    /**
     * Tries a mail app first and falls back to copying the address to the clipboard.
     */
    private fun onContactClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val strEmail = getString(R.string.email)
        val intentEmail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$strEmail"))
        // runCatching is inline, so this return leaves onContactClick. If no app resolves or
        // starting it throws, execution falls through to the fallback.
        runCatching {
            if (intentEmail.resolveActivity(packageManager) != null) {
                startActivity(intentEmail)
                return
            }
        }
        MediaUtils.copyToClipboard("email", strEmail)
        Toast.makeText(
            this,
            getString(R.string.copy_email_success),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onPulseUpdate(animation: ValueAnimator) {
        // At the animation's peak of 0.2, visible buttons scale to 1.1 wide and 1.2 tall; hidden
        // buttons are left unchanged.
        val scale = animation.animatedValue as Float
        if (professional_subscribe.visibility == View.VISIBLE) {
            professional_subscribe.scaleX = 1f + 0.5f * scale
            professional_subscribe.scaleY = 1f + scale
        }
        if (professional_purchase.visibility == View.VISIBLE) {
            professional_purchase.scaleX = 1f + 0.5f * scale
            professional_purchase.scaleY = 1f + scale
        }
    }

    companion object {
        /**
         * Extra keys read back in readIntentExtras.
         */
        private const val EXTRA_FROM = "from"
        private const val EXTRA_STYLE_INDEX = "styleIndex"

        /**
         * 打开专业版页面
         */
        @JvmStatic
        fun startFromContext(context: Context, from: String) {
            // Uses the same remote config value as the default in readIntentExtras, so callers get
            // the configured style.
            start(
                context,
                RemoteConfigManager.getInstance().getInt("pro_page_version"),
                from
            )
        }

        fun start(context: Context, styleIndex: Int, from: String) {
            println("styleIndex=$styleIndex")
            val intent = Intent(context, ProfessionalActivity::class.java)
            intent.putExtra(EXTRA_FROM, from)
            intent.putExtra(EXTRA_STYLE_INDEX, styleIndex)
            // Starting an activity from a non-activity context requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Initialized during construction, so orderList below can read purchases already known before
     * any callback.
     */
    private val billingManager: GoogleBillingClient = DonateManager.client
    /**
     * Empty until exactly four products arrive; showAbandonDialog checks it before offering the
     * dialog.
     */
    private var productList: List<Product> = emptyList()
    /**
     * Replaced on every order callback; onCreateOptionsMenu, onOptionsItemSelected and
     * applyStatusOnUi all read it.
     */
    private var orderList: List<Order> = billingManager.purchases
}
