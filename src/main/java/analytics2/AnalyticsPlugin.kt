/*
 * Adapts the app's AnalyticsListener to AnalyticsClient. PluginBuilder collects endpoint, key,
 * channel, version and language values and copies them into a new AnalyticsPlugin; init hands them
 * to AnalyticsClient.getOrCreate, and logEvent forwards each event with its Bundle turned into a
 * map. Screens and user properties are not recorded here. client stays null until init runs, so
 * events logged earlier are dropped.
 */
package analytics2

import android.content.Context
import android.os.Bundle
import app.event.AnalyticsListener

class AnalyticsPlugin : AnalyticsListener() {
    /**
     * Set only by PluginBuilder.build; init throws through !! if any is still null, including
     * versionCode when withVersionCode was given null.
     */
    private var url: String? = null
    private var versionCode: Long? = 0
    private var versionName: String? = null
    private var language: String? = null
    private var appKey: String? = null
    private var channel: String? = null

    private var client: AnalyticsClient? = null

    override fun init(context: Context) {
        client = AnalyticsClient.getOrCreate(
            context = context,
            url = url!!,
            appKey = appKey!!,
            channel = channel!!,
            versionCode = versionCode!!,
            versionName = versionName!!,
            language = language!!,
        )
    }

    override fun onResume(context: Context) {}

    override fun logEvent(eventName: String, params: Bundle) {
        // The ?. call skips events while client is still null.
        client?.trackEventMap(eventName, bundleToMap(params))
    }

    override fun logScreen(screenName: String?, screenClass: Class<*>?) {
    }

    override fun logUserProperty(key: String, value: String?) = Unit

    /**
     * Each with method stores one value and returns the builder for chaining; values start as null
     * except versionCode, which starts at 0.
     */
    open class PluginBuilder : AnalyticsListener.DefaultListener() {
        private var url: String? = null
        private var versionCode: Long? = 0
        private var versionName: String? = null
        private var language: String? = null
        private var appKey: String? = null
        private var channel: String? = null

        fun withUrl(url: String?): PluginBuilder {
            this.url = url
            return this
        }

        fun withAppKey(appKey: String?): PluginBuilder {
            this.appKey = appKey
            return this
        }

        fun withChannel(channel: String?): PluginBuilder {
            this.channel = channel
            return this
        }
        fun withVersionCode(versionCode: Long?): PluginBuilder {
            this.versionCode = versionCode
            return this
        }
        fun withVersionName(versionName: String?): PluginBuilder {
            this.versionName = versionName
            return this
        }
        fun withLanguage(language: String?): PluginBuilder {
            this.language = language
            return this
        }

        /**
         * Copies the current values, so later with calls leave an already built plugin unchanged.
         */
        open fun build(): AnalyticsListener {
            return AnalyticsPlugin().also {
                it.url = url;
                it.appKey = appKey
                it.channel = channel
                it.language = language
                it.versionCode = versionCode
                it.versionName = versionName
            }
        }
    }
}
