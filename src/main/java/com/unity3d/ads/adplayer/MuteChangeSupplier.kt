/*
 * Supplies a mute-change WebView event carrying the flag fixed at construction.
 */
package com.unity3d.ads.adplayer

internal class MuteChangeSupplier(private val isMuted: Boolean) : () -> WebViewEvent {
    override fun invoke(): WebViewEvent {
        return OnMuteChangeEvent(isMuted)
    }
}
