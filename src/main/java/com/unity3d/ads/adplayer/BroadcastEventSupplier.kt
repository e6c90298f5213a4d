/*
 * Builds a broadcast WebView event from a JSON object each time it is invoked.
 */
package com.unity3d.ads.adplayer

import org.json.JSONObject

internal class BroadcastEventSupplier(private val event: JSONObject) : () -> WebViewEvent {
    override fun invoke(): WebViewEvent {
        // getString throws if eventType is missing.
        val eventType = event.getString("eventType")
        val data = event.optString("data") // Allow `data` to be empty.

        return OnBroadcastEvent(eventType, data)
    }
}
