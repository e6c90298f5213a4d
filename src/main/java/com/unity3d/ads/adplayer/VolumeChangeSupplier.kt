/*
 * Supplies a volume-change WebView event carrying the volume fixed at construction.
 */
package com.unity3d.ads.adplayer

internal class VolumeChangeSupplier(private val volume: Double) : () -> WebViewEvent {
    override fun invoke(): WebViewEvent {
        return OnVolumeChangeEvent(volume)
    }
}
