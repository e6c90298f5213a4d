/*
 * Supplies a visibility-change WebView event carrying the flag fixed at construction.
 */
package com.unity3d.ads.adplayer

internal class VisibilityChangeSupplier(private val isVisible: Boolean) : () -> WebViewEvent {
    override fun invoke(): WebViewEvent {
        return OnVisibilityChangeEvent(isVisible)
    }
}
