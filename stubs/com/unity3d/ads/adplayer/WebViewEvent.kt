// Stand-in for Unity Ads' WebViewEvent and the events the first commit's copies build.
package com.unity3d.ads.adplayer

/** An event sent to the ad's web page. */
interface WebViewEvent

data class OnBroadcastEvent(val eventType: String, val data: String) : WebViewEvent

data class OnMuteChangeEvent(val isMuted: Boolean) : WebViewEvent

data class OnPrivacyFsmChangeEvent(val data: String) : WebViewEvent

data class OnUserConsentChangeEvent(val data: String) : WebViewEvent

data class OnVisibilityChangeEvent(val isVisible: Boolean) : WebViewEvent

data class OnVolumeChangeEvent(val volume: Double) : WebViewEvent
