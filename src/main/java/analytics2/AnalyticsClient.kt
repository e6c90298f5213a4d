/*
 * Records app events into a local Room table on background threads and uploads them as JSON over
 * HTTP. A single AnalyticsClient, built through getOrCreate, registers itself for activity
 * lifecycle callbacks, so page events for classes annotated with PageName go through trackEvent
 * alongside explicit calls. Construction makes sure a device id is stored and starts one upload
 * five seconds later on a new thread. uploadEvents gives any unassigned cached events one request
 * id, groups events by request id, posts each group, and deletes a group only when the server
 * answers 200. SharedPreferences named analytics hold the ids and the last save and upload
 * timestamps.
 */
package analytics2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.media.MediaUtils
import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase
import page.PageName
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Holds a Context and registers itself as a process-wide callback, so one instance lasts for the
 * life of the app; getOrCreate keeps it single.
 */
@SuppressLint("StaticFieldLeak")
class AnalyticsClient private constructor(
    private val context: Context,
    private val baseUrl: String,
    private val appKey: String,
    private val channel: String,
    private val versionCode: Long,
    private val versionName: String,
    private var language: String,
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Keys did, pseudo_did, refer_url, last_save_ts and last_upload_ts are read or written here.
     */
    private val preferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE)

    /**
     * Sent as fire_token in every upload body.
     */
    private var fireToken = ""
    private var uuid = ""

    /**
     * Registration comes first, and the device id is written before it is read, so uuid is set on
     * the first launch as well.
     */
    init {
        (context.applicationContext as Application).apply {
            registerActivityLifecycleCallbacks(this@AnalyticsClient)
            registerComponentCallbacks(this@AnalyticsClient)
        }
        // A missing or empty did is replaced once by a random UUID; later launches reuse it.
        if (preferences.getString("did", null).isNullOrEmpty()) {
            preferences.edit {
                putString("did", UUID.randomUUID().toString())
            }
        }
        // The stored "did" is the uuid sent with every upload and hashed into its request id.
        uuid = preferences.getString("did", null) ?: ""
        scheduleUpload()
    }

    /**
     * Each property length mod 10 gives one digit, so a 7-character MODEL adds 7 and a
     * 12-character one adds 2, making most "35" plus 13 digits. Its hashCode fills the high 64
     * bits and the serial's hashCode the low 64 bits, each an Int widened to Long. The same device
     * yields the same string each time.
     */
    @SuppressLint("HardwareIds")
    private fun generatePseudoDid(): String {
        // Device fingerprint: one digit per build property length, appended to "35"
        val most = "35" +
                Build.BOARD.length % 10 +     // 主板名
                Build.BRAND.length % 10 +     // 系统定制商
                Build.CPU_ABI.length % 10 +   // cpu指令集
                Build.DEVICE.length % 10 +    // 设备参数
                Build.DISPLAY.length % 10 +
                Build.HOST.length % 10 +
                Build.ID.length % 10 +        // 编译版本号
                Build.MANUFACTURER.length % 10 +    // 硬件制造商
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +            // 描述build的标签
                Build.TYPE.length % 10 +            // builder类型
                Build.USER.length % 10
        return UUID(most.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()
    }

    /**
     * Runs uploadEvents once on a new thread after a 5 s pause; nothing here repeats it.
     */
    private fun scheduleUpload() {
        Log.i("HBA", "upload.")
        thread {
            SystemClock.sleep(5000)
            uploadEvents()
        }
    }

    /**
     * Each call starts its own thread, so inserts from separate calls can land in any order; the
     * Event timestamp is taken when the Event is built on that thread, after last_save_ts is
     * written.
     */
    fun trackEvent(event: String, vararg params: Pair<String, Any>) {
        thread {
            Log.i("HBA", "save data.")
            params.forEach { Log.i("HBA", "save item = $it") }
            val now = System.currentTimeMillis()
            preferences.edit { putLong("last_save_ts", now) }
            AnalyticsDatabase[context].analyticsDao()
                .insert(Event(name = event, params = params.toMap()))
        }
    }

    /**
     * Same path as trackEvent for a ready-made map; AnalyticsPlugin.logEvent uses this one.
     */
    fun trackEventMap(event: String, params: Map<String, Any>) {
        thread {
            Log.i("HBA", "save data.")
            params.entries.forEach { Log.i("HBA", "save item = $it") }
            val now = System.currentTimeMillis()
            preferences.edit { putLong("last_save_ts", now) }
            AnalyticsDatabase[context].analyticsDao().insert(Event(name = event, params = params.toMap()))
        }
    }

    /**
     * Database and network work run on the calling thread; scheduleUpload calls this from a worker
     * thread.
     */
    @SuppressLint("HardwareIds")
    fun uploadEvents() {
        val referUrl = preferences.getString("refer_url", null)
        val appDao = AnalyticsDatabase[context].analyticsDao()
        val cached = appDao.getAll()
        // With nothing cached it returns before any pseudo id is made or last_upload_ts is
        // written.
        if (cached.isEmpty()) return
        // The pseudo id is computed once and stored, so later uploads send the same pdid.
        val pseudoDid = preferences.getString("pseudo_did", null) ?: run {
            val value = generatePseudoDid()
            preferences.edit { putString("pseudo_did", value) }
            value
        }
        val now = System.currentTimeMillis()
        preferences.edit { putLong("last_upload_ts", now) }
        // One request id per run, the md5 of uuid, an underscore and the current millis. Events
        // left from an earlier failed run keep their old id and are sent again as their own group.
        val requestId = MediaUtils.md5("${uuid}_${now}")
        // The new ids are persisted before sending, so a later retry reuses them.
        cached.onEach { if (it.requestId.isNullOrEmpty()) it.requestId = requestId }.let {
            appDao.update(*cached.toTypedArray())
        }
        val metrics = context.resources.displayMetrics
        // refer_url is parsed as a query string: "utm_source=a&utm_medium" gives utm_source to a
        // and utm_medium to an empty string; "k=a=b" keeps only a.
        val referrerParams = referUrl?.split("&")?.associate {
            it.split("=").let { v ->
                if (v.size > 1) v[0] to v[1] else v[0] to ""
            }
        }
        // One POST per request id; metrics.ts is the timestamp of the group's first event.
        cached.groupBy { it.requestId }.forEach { entry ->
            val body = mapOf(
                "request_id" to entry.key,
                "uuid" to this.uuid,
                "pdid" to pseudoDid,
                "fire_token" to fireToken,
                "metrics" to mapOf(
                    "os" to "Android",
                    "os_sdk_level" to Build.VERSION.SDK_INT,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "resolution" to "${metrics.widthPixels}x${metrics.heightPixels}",
                    "version_code" to versionCode,
                    "version_name" to versionName,
                    "channel" to channel,
                    "utm_source" to (referrerParams?.get("utm_source") ?: ""),
                    "utm_medium" to (referrerParams?.get("utm_medium") ?: ""),
                    "ts" to entry.value[0].timestamp,
                    "lang" to language,
                ),
                "events" to entry.value.map {
                    // Each event becomes a one-key map from its name to its params plus ts, so a
                    // param named ts is replaced by the event timestamp.
                    mapOf(it.name to it.params.toMutableMap().apply { put("ts", it.timestamp) })
                }
            )
            try {
                val url = URL(null, "$baseUrl/$appKey")
                val connect = url.openConnection() as HttpURLConnection
                try {
                connect.apply {
                    doOutput = true; doInput = true; requestMethod = "POST"; connect()
                }
                val stream = connect.outputStream;
                JSONObject(body).also {
                    Log.i("HBA", "upload data.\n$it")
                    // The body is the text data= followed by the JSON as is.
                    stream.write("data=$it".toByteArray())
                }
                val code = connect.responseCode
                // HttpURLConnection throws here for error status codes; the catch below ignores
                // any exception, which leaves that group cached for the next run.
                val response = connect.inputStream
                Log.i("HBA", "upload response $code. ${response.readBytes().decodeToString()}")
                // A 200 removes only this group's events from the cache.
                if (code == HttpURLConnection.HTTP_OK) appDao.delete(*entry.value.toTypedArray())
                } finally {
                    // Runs whether the write and read succeeded or threw.
                    connect.disconnect()
                }
            } catch (error: Exception) {
            }
        }
    }

    /**
     * Fragment callbacks are registered once per FragmentActivity; false leaves out fragments held
     * by child fragment managers.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object :
                FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                    // Fragments without PageName produce no event.
                    val name = f.javaClass.getAnnotation(PageName::class.java)?.name ?: return
                    trackEvent(
                        "page", "name" to name, "status" to "start", "type" to "fragment", "class" to f.javaClass.simpleName
                    )
                }

                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    val name = f.javaClass.getAnnotation(PageName::class.java)?.name ?: return
                    trackEvent(
                        "page", "name" to name, "status" to "resume", "type" to "fragment", "class" to f.javaClass.simpleName
                    )
                }

            }, false)
        }
    }

    /**
     * Activities log start and stop only; resume is not tracked for them.
     */
    override fun onActivityStarted(activity: Activity) {
        val name = activity.javaClass.getAnnotation(PageName::class.java)?.name ?: return
        trackEvent(
            "page", "name" to name, "status" to "start", "type" to "activity", "class" to activity.javaClass.simpleName
        )
    }

    override fun onActivityStopped(activity: Activity) {
        val name = activity.javaClass.getAnnotation(PageName::class.java)?.name ?: return
        trackEvent(
            "page", "name" to name, "status" to "stop", "type" to "activity", "class" to activity.javaClass.simpleName
        )
    }

    /**
     * The remaining callbacks are required by the interfaces and do nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    override fun onLowMemory() = Unit

    override fun onTrimMemory(level: Int) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        private var instance: AnalyticsClient? = null

        /**
         * Checked outside and again inside the lock, so only the first caller constructs; later
         * calls return that instance and ignore their arguments.
         */
        fun getOrCreate(
            context: Context,
            url: String,
            appKey: String,
            channel: String,
            versionCode: Long,
            versionName: String,
            language: String
        ) = instance ?: synchronized(this) {
            instance ?: AnalyticsClient(
                context, url, appKey, channel, versionCode, versionName, language
            ).apply {
                instance = this
            }
        }
    }
}
