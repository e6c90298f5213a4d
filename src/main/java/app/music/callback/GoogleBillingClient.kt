/*
 * Connects to Google Play Billing, loads stored purchases and product details, and handles new
 * purchases. It checks each purchase's signature, turns it into an Order, consumes consumable
 * orders and confirms the rest with a backend over HTTP POST. Call initialize first: it builds the
 * BillingClient and schedules the connection, and onBillingSetupFinished then creates the
 * BillingHandler that launchPurchase and the query methods need. Results go to the
 * MusicListListener, to the state LiveData for connection status, and to subscriptionState, which
 * is filled from the decrypted server reply. The purchases list and skuDetailsMap are shared
 * across callbacks, and an install referrer cached in preferences is attached to server
 * confirmations.
 */
package app.music.callback

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ads.AdEvent
import app.billing.Order
import app.billing.Product
import app.billing.PurchaseState
import app.billing.Sku
import app.audio2.EventReporter
import app.download.EventBus
import app.download.HashUtils
import app.download.TaskExecutor
import app.event.AnalyticsManager
import app.media.DeviceIdProvider
import app.media.MediaUtils
import app.security.SignHelper
import app.subscription.DonateManager
import app.subscription.SubscriptionPlans
import app.ads.CallbackHelper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.welnedor.common.ConfigKeystore
import donate.billing.BillingHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registered as both the purchases-updated listener and the connection-state listener of the
 * BillingClient it builds, so Play Billing calls back into this same instance.
 */
class GoogleBillingClient(private val application: Application, private val preferences: SharedPreferences) :
	PurchasesUpdatedListener, BillingClientStateListener {

	/**
	 * Built once in initialize. onBillingSetupFinished and refreshSkuDetails check isInitialized
	 * before using it; other paths reach it only once billingHelper, which is made from it,
	 * exists.
	 */
	private lateinit var client: BillingClient

	private var listener: MusicListListener? = null

	/**
	 * Loaded from the "refer_url" preference or from the Play install referrer service, then
	 * URL-encoded into utm_source of paid confirmations; it stays null until fetchInstallReferrer
	 * finishes on the executor.
	 */
	private var referUrl: String? = null

	/**
	 * Null until the first successful setup; launching and querying silently do nothing while it
	 * is null.
	 */
	private var billingHelper: BillingHandler? = null

	/**
	 * Verified orders collected from queries and updates; cleared at the start of each
	 * queryAllPurchases round and searched by launchPurchase for the order passed with a product.
	 */
	val purchases: MutableList<Order> = ArrayList()

	/**
	 * Filled asynchronously by CallbackHelper.fetchValue, so requests sent before that callback
	 * runs carry the initial value.
	 */
	private var fireToken: String = ""

	private val stateLiveData: MutableLiveData<Boolean> = MutableLiveData()

	val state: LiveData<Boolean> = stateLiveData

	/**
	 * Known Sku definitions used to mark orders as consumable or subscription; seeded with the V10
	 * plans when empty and extended by refreshSkuDetails without duplicates.
	 */
	private val skuDetailsList: MutableList<Sku> = ArrayList()

	private val subscriptionState: MutableLiveData<PurchaseState> = MutableLiveData()

	/**
	 * Product details keyed by productId, filled only from querySkuDetails results; launchPurchase
	 * returns without action for a sku that is not yet in it.
	 */
	private val skuDetailsMap = mutableMapOf<String, Product>()

	/**
	 * Blocks overlapping refreshSkuDetails calls; it is reset inside the query callback for both
	 * empty and non-empty results.
	 */
	private val skuQueryInProgress = AtomicBoolean(false)

	/**
	 * Purchase types whose query has not answered yet; when it becomes empty the round is finished
	 * and the listener gets the full list.
	 */
	private var pendingQueryTypes: MutableSet<String> = mutableSetOf()

	private val purchaseQueryInProgress = AtomicBoolean(false)

	fun setListener(listener: MusicListListener?) {
		this.listener = listener
	}

	/**
	 * orderSku selects an existing order from purchases to pass along with the product; if no
	 * order matches, null is passed.
	 */
	fun launchPurchase(activity: Activity, sku: String, orderSku: String? = null) {
		val product = skuDetailsMap[sku] ?: return
		val order = purchases.firstOrNull { it.sku == orderSku }
		startBillingFlow(activity, product, order)
	}

	private fun startBillingFlow(activity: Activity, product: Product, order: Order?) {
		// result is null when billingHelper does not exist yet, so the log then shows null for the
		// code and message.
		val result = billingHelper?.launchBillingFlow(activity, product, order)
		Log.d("billing",
			"launch billing flow:" + product.productId + ", " + result?.responseCode + ", " + result?.debugMessage)
	}

	fun openSubscriptionManagement(activity: Activity, paySku: String?) {
		// With a sku the link opens that subscription for this package; without one it opens the
		// general subscriptions page.
		val uriString = if (paySku != null) {
			String.format(
				"https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
				paySku,
				activity.packageName)
		} else {
			"https://play.google.com/store/account/subscriptions"
		}
		val intent = Intent(Intent.ACTION_VIEW).apply {
			data = Uri.parse(uriString)
		}
		activity.startActivity(intent)
	}

	override fun onBillingSetupFinished(result: BillingResult) {
		// Code 0 is BillingResponseCode.OK.
		if (result.responseCode == 0) {
			if (!::client.isInitialized) return
			// The helper is made only once, so a later reconnect just posts true again without
			// repeating the queries.
			if (billingHelper == null) {
				// 初始化 helper
				billingHelper = BillingHandler(client)
				// 若为空, 使用默认的 sku 列表
				if (skuDetailsList.isEmpty()) {
					skuDetailsList.addAll(SubscriptionPlans.getV10Plans())
				}
				// 查询历史购买记录, 消耗未消耗的项, 确认未确认的项
				queryAllPurchases()
				// The empty callback is intended: the call only fills skuDetailsMap so that
				// launchPurchase can find products later.
				querySkuDetails(SubscriptionPlans.getV10Plans()) {
				}
			}
			stateLiveData.postValue(true)
		} else {
			stateLiveData.postValue(false)
			// A failed setup clears any cached validation.
			DonateManager.saveValidation(false, -1L)
			Log.w("billing", "service setup failed." + result.debugMessage)
		}
	}

	override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
		Log.i("billing",
			"purchase updated. " + result.responseCode + ", " + result.debugMessage)

		when (result.responseCode) {
			BillingClient.BillingResponseCode.OK -> {
				// Validation is cleared first and saved again after the orders have been
				// processed.
				DonateManager.saveValidation(false, -1L)
				purchases?.run {
					Log.i("billing", this.joinToString("\n") { it.skus.toString() })
					// Only purchases whose signature verifies against the public key are kept; for
					// each of them, its first sku is matched against known Products and reported
					// with price and currency. Sorting the result by sku lets the orders be paired
					// by position below.
					val originalOrders = this.filter {
						val valid = PurchaseVerifier.verify(PurchaseVerifier.getPublicKey(), it.originalJson, it.signature)
						if (valid && it.skus.isNotEmpty()) {
							val paymentCosted = it.skus[0]
							for (sku in skuDetailsMap) {
								if (sku.value.productId == paymentCosted) {
									EventReporter.getInstance().reportPurchase(sku.value.priceMicros,
										sku.value.priceCurrencyCode,
										paymentCosted,
										it.orderId,
										it.signature,
										it.purchaseToken,
										it.purchaseTime)
								}
							}
						}
						valid
					}.map { Order.fromPurchase(it) }.sortedBy { it.sku }
					// pseudoList is the same object as skuDetailsList, so a legacy subscription
					// appended here stays in skuDetailsList for later calls.
					val pseudoList = skuDetailsList
					DonateManager.findLegacySubscription(originalOrders)?.let {
						pseudoList.add(it)
					}
					val availableProducts = mutableListOf<Sku>()
					// Keeps each known Sku with at least one matching order and sets
					// isSubscription on matching orders. Products come out in skuDetailsList
					// order: with orders A, B and known skus B, A, C the result is B, A, which
					// becomes A, B after the sort.
					pseudoList.forEach { product ->
						val valid = originalOrders.any { order ->
							val matched = order.sku == product.id
							if (matched) {
								order.isSubscription = product.isSubscribable
							}
							matched
						}
						if (valid) {
							availableProducts.add(product)
						}
					}
					// Orders and matched skus are both sorted by sku, so they are paired by position.
					val availableOrders = originalOrders.zip(availableProducts.sortedBy { it.id }.map { it.isConsumable })
					val nonDonations = mutableListOf<Pair<Order, Boolean>>()
					val donations = mutableListOf<Pair<Order, Boolean>>()
					// Consumable orders go to donations and are consumed; the others are confirmed
					// with the server.
					availableOrders.forEach {
						if (it.second) {
							donations.add(it)
						} else {
							nonDonations.add(it)
						}
					}
					val testOrders = nonDonations.map { it.first }
					val consumeOrders = donations.map { it.first }
					consumePurchases(consumeOrders)
					// True when there are no non-consumable orders or the first one is already
					// acknowledged; in that case the listener is not notified.
					val notifiedToPay = testOrders.isEmpty() || testOrders[0].isAcknowledged
					// onSuccess gets one order per call, so purchases grows by one confirmed order
					// each time. Each call of onFail acknowledges locally and adds the whole
					// testOrders list.
					acknowledgePurchasesOnServer(testOrders, onSuccess = {
						this@GoogleBillingClient.purchases.addAll(it)
						if (!notifiedToPay) {
							listener?.onMusicListUpdated(it)
						}
					}, onFail = {
						acknowledgePurchases(testOrders)
						this@GoogleBillingClient.purchases.addAll(testOrders)
						if (!notifiedToPay) {
							listener?.onMusicListUpdated(testOrders)
						}
					})
					// Runs right after the confirmation requests are launched, not after they
					// finish, since they run in a coroutine.
					DonateManager.saveValidation(DonateManager.getActiveOrder() != null,
						SystemClock.uptimeMillis())
					// Takes the order that sorts last by sku; only a non-subscription order is
					// stored, which lets a later INAPP query detect its cancellation.
					originalOrders.lastOrNull()?.let {
						if (!it.isSubscription) DonateManager.saveInAppOrder(it.sku, it.token)
					}
				}
			}

			BillingClient.BillingResponseCode.USER_CANCELED -> {
				DonateManager.saveValidation(false, -1L)
				listener?.onListCleared()
			}

			else -> {
				DonateManager.saveValidation(false, -1L)
				Log.w("billing", "purchase updated failed. " + result.debugMessage)
			}
		}
	}

	/**
	 * Only posts false; reconnecting is started only by initialize through retryConnection.
	 */
	override fun onBillingServiceDisconnected() {
		stateLiveData.postValue(false)
		Log.w("billing", "service disconnected!")
	}

	/**
	 * Schedules startConnection on the main handler after 5 seconds, unless the client is already
	 * ready.
	 */
	private fun retryConnection() {
		if (client.isReady) {
			Log.w("billing", "service already connected!")
			return
		}
		EventBus.getMainHandler().postDelayed({
			client.startConnection(this)
		}, 5000)
	}

	/**
	 * Order matters: the client must exist before retryConnection and attachClient use it. The
	 * token fetch and the referrer lookup finish asynchronously.
	 */
	fun initialize() {
		CallbackHelper.fetchValue { token ->
			fireToken = token
		}
		if (!::client.isInitialized) {
			client = BillingClient.newBuilder(application)
				.enablePendingPurchases()
				.setListener(this)
				.build()
		}
		retryConnection()
		TaskExecutor.getInstance().execute {
			fetchInstallReferrer()
		}
		val adEvent: AdEvent? = AnalyticsManager.getInstance().findListener(AdEvent::class.java)
		adEvent?.attachClient(client)
	}

	/**
	 * isAcknowledged also serves as the consumed flag, so orders already marked are skipped; each
	 * consume call reports back through consumeResult.
	 */
	private fun consumePurchases(purchases: List<Order>) {
		val adEvent: AdEvent? = AnalyticsManager.getInstance().findListener(AdEvent::class.java)
		adEvent?.onConsume()
		CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
			purchases.filter { !it.isAcknowledged }.forEach { order ->
				val params = ConsumeParams.newBuilder()
					.setPurchaseToken(order.token)
					.build()
				client.consumeAsync(params) { shouldBeResponse, token ->
					consumeResult(order, shouldBeResponse, token)
				}
			}
		}
	}

	/**
	 * Marks the order on OK so that a repeated pass skips it; otherwise it only logs.
	 */
	private fun consumeResult(
		order: Order,
		shouldBeResponse: BillingResult,
		token: String,
	) {
		if (shouldBeResponse.responseCode == BillingClient.BillingResponseCode.OK) {
			order.isAcknowledged = true
		} else {
			Log.w("billing",
				"consume $order failed. ${shouldBeResponse.debugMessage}")
		}
	}

	/**
	 * Local fallback for orders that the server did not confirm; skips orders already marked.
	 */
	private fun acknowledgePurchases(purchases: List<Order>) {
		CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
			purchases.filter { !it.isAcknowledged }.forEach { order ->
				val params = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(order.token)
					.build()
				client.acknowledgePurchase(params) {
					acknowledgeResult(order, it)
				}
			}
		}
	}

	private fun acknowledgeResult(
		order: Order,
		shouldBeResponse: BillingResult,
	) {
		if (shouldBeResponse.responseCode == BillingClient.BillingResponseCode.OK) {
			order.isAcknowledged = true
		} else {
			Log.w("billing",
				"acknowledge $order failed. ${shouldBeResponse.debugMessage}")
		}
	}

	/**
	 * Sends one POST per order, in sequence on the IO dispatcher. Status 0 marks the order and
	 * calls onSuccess, status 8003, a non-200 code or an exception calls onFail, and any other
	 * status clears validation.
	 */
	private fun acknowledgePurchasesOnServer(
		purchases: List<Order>,
		onSuccess: ((List<Order>) -> Unit)? = null,
		onFail: (() -> Unit)? = null,
	) {
		Log.i("billing", "acknowledge purchases on server.")
		val adEvent: AdEvent? = AnalyticsManager.getInstance().findListener(AdEvent::class.java)
		adEvent?.onAcknowledge()
		GlobalScope.launch {
			withContext(Dispatchers.IO) {
				purchases.forEach { order ->
					try {
						// The endpoint depends on isSubscription, which was set earlier from the
						// matching Sku.
						val url = URL(if (order.isSubscription) {
							"${confirmBase()}/v1.0/google/subscription/paid_confirm/ae_oversea"
						} else {
							"${confirmBase()}/v1.0/google/inapppurchase/paid_confirm/ae_oversea"
						})
						(url.openConnection() as HttpURLConnection).apply {
							requestMethod = "POST"
							doOutput = true
							doInput = true
							readTimeout = 5000
							connectTimeout = 5000
							connect()
						}.apply {
							outputStream.use {
								// sortedMapOf keeps the keys in alphabetical order (device_id,
								// fire_token, pay_token, sku, ts), so the signed string is the
								// same on every run.
								val data = sortedMapOf<String, Any?>(
									"fire_token" to fireToken,
									"pay_token" to order.token,
									"sku" to order.sku,
									"ts" to System.currentTimeMillis(),
									"device_id" to DeviceIdProvider.getDeviceId(application))
								// The digest covers only the five fields plus the secret suffix;
								// sign and utm_source are added afterwards, so they are not part
								// of it. Values are joined without encoding, except utm_source.
								val encodeSign = SignHelper.digest(data.keys.joinToString("&") { key -> "$key=${data[key]}" } + "&secret=YOUR_SIGN_SECRET")
								data["sign"] = encodeSign
								data["utm_source"] = referUrl?.let { referrer -> URLEncoder.encode(referrer, "UTF-8") }
								// The body is the map joined again in key order; a null referrer
								// is written as "utm_source=null" by string templating.
								val rawSign = data.keys.joinToString("&") { key -> "$key=${data[key]}" }
								val sign = rawSign.toByteArray()
								it.write(sign)
							}
							inputStream.use {
								val reader = it.reader()
								// For HTTP error codes getInputStream throws before this check, so
								// the catch block handles those; this else covers other 2xx codes.
								if (responseCode == HttpURLConnection.HTTP_OK) {
									val jsonStr = reader.readText()
									val jsonObj = JSONObject(jsonStr)
									val status = jsonObj.optInt("status", -1)
									val msg = jsonObj.optString("msg")
									when (status) {
										0 -> {
											order.isAcknowledged = true
											onSuccess?.invoke(listOf(order))
											val secureData = jsonObj.optString("data")
											val key = ConfigKeystore()
											val content = HashUtils.decryptAES(
												HashUtils.md5(key.getAESKey()).lowercase(Locale.getDefault()),
												key.getAESIv(),
												secureData).trim()
											// runCatching swallows malformed JSON. Missing fields
											// fall back to 0 or false through the opt defaults
											// before the state is posted.
											runCatching {
												val dataObj = JSONObject(content)
												val startTimeMillis =
													dataObj.optLong("startTimeMillis")
												val expiryTimeMillis =
													dataObj.optLong("expiryTimeMillis")
												val autoRenewing =
													dataObj.optBoolean("autoRenewing")
												val paymentState = dataObj.optInt("paymentState")
												val purchaseType = dataObj.optInt("purchaseType")
												val acknowledgementState =
													dataObj.optInt("acknowledgementState")
												subscriptionState.postValue(PurchaseState(
													startTimeMillis,
													expiryTimeMillis,
													autoRenewing,
													paymentState,
													purchaseType,
													acknowledgementState))
											}
										}

										8003 -> {
											Log.w("billing", "$status, $msg")
											onFail?.invoke()
										}

										else -> {
											DonateManager.saveValidation(false, -1L)
										}
									}
								} else {
									onFail?.invoke()
								}
							}
						}.disconnect()
					} catch (e: Exception) {
						// Any exception, network errors included, calls onFail once for this
						// order, and the loop goes on with the next one.
						onFail?.invoke()
						Log.e("billing", "send verification request fail.", e)
					}
				}
			}
		}
	}

	/**
	 * Runs on the TaskExecutor thread. It asks the referrer service only when no cached value
	 * exists and the Play Store package is installed, saves the referrer only on OK, and always
	 * ends the connection.
	 */
	private fun fetchInstallReferrer() {
		referUrl = preferences.getString("refer_url", null)
		if (referUrl.isNullOrEmpty()) {
			runCatching {
				if (MediaUtils.isPackageInstalled("com.android.vending")) {
					val client = InstallReferrerClient.newBuilder(application).build()
					client.startConnection(object : InstallReferrerStateListener {
						override fun onInstallReferrerSetupFinished(i: Int) {
							if (i == InstallReferrerClient.InstallReferrerResponse.OK) {
								referUrl = client.installReferrer.installReferrer
								preferences.edit().putString("refer_url", referUrl).apply()
							}
							client.endConnection()
						}

						override fun onInstallReferrerServiceDisconnected() {
						}
					})
				}
			}
		}
	}

	fun getSubscriptionState() = subscriptionState

	private fun queryPurchasesByType(type: String) {
		billingHelper?.queryPurchase(type, object : PurchasesResponseListener {
			override fun onQueryPurchasesResponse(
				billingResult: BillingResult,
				purchasesList: List<Purchase>,
			) {
				// The type is removed whatever the result, so a failed query still lets the round
				// finish.
				pendingQueryTypes.remove(type)
				if (purchasesList.isNotEmpty()) {
					Log.i("billing", "query purchases for $type success.\n" + purchasesList.joinToString("\n") { it.skus.toString() })
					val originalOrders = purchasesList.filter {
						PurchaseVerifier.verify(PurchaseVerifier.getPublicKey(), it.originalJson, it.signature)
					}.map { Order.fromPurchase(it) }
					// This block runs only for a non-empty result, so originalOrders is empty
					// further down only when every returned purchase failed verification.
					if (skuDetailsList.isEmpty()) {
						skuDetailsList.addAll(SubscriptionPlans.getV10Plans())
					}
					val pseudoList = skuDetailsList
					val otherSku = DonateManager.findLegacySubscription(originalOrders)
					otherSku?.let {
						pseudoList.add(it)
					}
					Log.i("billing_SQ", "otherSku=$otherSku")
					val availableOrders = mutableListOf<Order>()
					originalOrders.forEach {
						// A legacy order is skipped when its Sku is subscribable and the order is
						// not renewing; it is still added to purchases below, because
						// originalOrders is used there.
						if (!(otherSku != null && otherSku.id == it.sku && otherSku.isSubscribable && !it.isRenewing)) {
							availableOrders.add(it)
						}
					}
					availableOrders.forEach { order ->
						Log.i("billing_SQ", "otherSku=$otherSku")
						// Orders whose sku matches no known Sku are neither consumed nor
						// confirmed.
						pseudoList.firstOrNull { product ->
							order.sku == product.id
						}?.let { product ->
							order.isSubscription = product.isSubscribable
							if (product.isConsumable) consumePurchases(listOf(order))
							else acknowledgePurchasesOnServer(listOf(order), onFail = {
								acknowledgePurchases(listOf(order))
							})
						}
					}
					this@GoogleBillingClient.purchases.addAll(originalOrders)
					DonateManager.saveValidation(DonateManager.getActiveOrder() != null,
						SystemClock.uptimeMillis())
					// Only INAPP results update the stored in-app order; if a stored token exists
					// but no order verified, the server is told of the cancellation.
					if (type == BillingClient.SkuType.INAPP) {
						if (originalOrders.isEmpty()) {
							val token = DonateManager.getInAppOrderToken()
							if (token != null) {
								notifyProductCancelOnServer(DonateManager.getInAppSku(), token)
							}
						} else {
							originalOrders.lastOrNull()?.let {
								DonateManager.saveInAppOrder(it.sku, it.token)
							}
						}
					}
				}

				// Example: with subscriptions supported the set starts as {subs, inapp}; the first
				// answer leaves one type, the second empties it and ends the round.
				if (pendingQueryTypes.isEmpty()) {
					purchaseQueryInProgress.set(false)
					if (this@GoogleBillingClient.purchases.isEmpty()) {
						DonateManager.saveValidation(false, -1L)
					}
					listener?.onMusicListLoaded(this@GoogleBillingClient.purchases)
				}
			}
		})
	}

	/**
	 * The pending set is filled before any query starts, so an early callback cannot empty it too
	 * soon; INAPP is always queried, SUBS only when the feature is supported.
	 */
	fun queryAllPurchases() {
		if (purchaseQueryInProgress.get()) return
		if (billingHelper == null) return

		purchaseQueryInProgress.set(true)
		pendingQueryTypes.clear()
		purchases.clear()

		val subsResult = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

		if (subsResult.responseCode == BillingClient.BillingResponseCode.OK) {
			pendingQueryTypes.add(BillingClient.SkuType.SUBS)
			pendingQueryTypes.add(BillingClient.SkuType.INAPP)
			queryPurchasesByType(BillingClient.SkuType.SUBS)
		} else {
			pendingQueryTypes.add(BillingClient.SkuType.INAPP)
		}

		queryPurchasesByType(BillingClient.SkuType.INAPP)
	}

	fun querySkuDetails(
		skus: List<Sku>,
		listener: (List<Product>) -> Unit,
	) {
		// Served from the cache only if every requested id is present: with 3 skus and 2 cached,
		// all 3 are queried again.
		val cached = skus.mapNotNull { skuDetailsMap[it.id] }
		if (cached.size == skus.size) {
			listener(cached)
			return
		}

		// Null entries are dropped. If billingHelper is null, the listener is never called.
		billingHelper?.querySkuDetails(skus) { skuDetails: List<Product?> ->
			val list = mutableListOf<Product>()
			if (skuDetails.isNotEmpty()) {
				skuDetails.forEach { product ->
					if (product != null) {
						list.add(product)
						skuDetailsMap[product.productId] = product
					}
				}
			}
			listener(list)
		}
	}

	fun refreshSkuDetails(skus: List<Sku>) {
		if (!::client.isInitialized) return
		// Requires a ready client, unlike querySkuDetails.
		if (!client.isReady) {
			Log.w("billing", "service has not ready!")
			return
		}

		if (skuQueryInProgress.get()) return
		if (billingHelper == null) return

		skuQueryInProgress.set(true)

		skuDetailsList.run {
			skus.forEach { sku ->
				if (!contains(sku)) {
					add(sku)
				}
			}
		}

		querySkuDetails(skus) { details ->
			if (details.isEmpty()) {
				// An empty result is reported as error -1 with an empty message.
				listener?.onMusicError(-1, "")
				skuQueryInProgress.set(false)
			} else {
				listener?.onFoldersLoaded(details)
				skuQueryInProgress.set(false)
			}
		}
	}

	/**
	 * Uses the same signing scheme as the paid confirmation but without utm_source or timeouts.
	 * Status 0 clears the stored in-app order, so the notice is not sent again.
	 */
	private fun notifyProductCancelOnServer(sku: String?, token: String?) {
		if (sku != null && token != null) {
			GlobalScope.launch {
				withContext(Dispatchers.IO) {
					try {
						val url = URL("${confirmBase()}/v1.0/google/inapppurchase/cancel_confirm/ae_oversea")
						(url.openConnection() as HttpURLConnection).apply {
							requestMethod = "POST"
							doOutput = true
							doInput = true
							connect()
						}.apply {
							outputStream.use {
								val data = sortedMapOf<String, Any?>(
									"fire_token" to fireToken,
									"pay_token" to token,
									"sku" to sku,
									"ts" to System.currentTimeMillis(),
									"device_id" to DeviceIdProvider.getDeviceId(application))
								data["sign"] = SignHelper.digest(data.keys.joinToString("&") { key -> "$key=${data[key]}" } + "&secret=YOUR_SIGN_SECRET")
								val rawSign = data.keys.joinToString("&") { key -> "$key=${data[key]}" }
								it.write(rawSign.toByteArray())
							}
							inputStream.use {
								val reader = it.reader()
								if (responseCode == HttpURLConnection.HTTP_OK) {
									val jsonObj = JSONObject(reader.readText())
									val status = jsonObj.optInt("status", -1)
									jsonObj.optString("msg")
									if (status == 0) {
										DonateManager.saveInAppOrder(null, null)
									}
								}
							}
						}.disconnect()
					} catch (e: Exception) {
						Log.e("billing", "synchronize uid fail.", e)
					}
				}
			}
		}
	}

	companion object {
		/**
		 * The base URL comes from the "server.service" system property, with a fixed default.
		 */
		private fun confirmBase() = System.getProperty("server.service", "https://api.service.example")
	}
}
