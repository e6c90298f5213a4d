/*
 * Supplies a privacy-FSM-change event whose payload is the stored bytes as Base64 text.
 */
package com.unity3d.ads.adplayer

import android.util.Base64

import com.google.protobuf.ByteString

internal class PrivacyFsmChangeSupplier(private val value: ByteString) : () -> WebViewEvent {
    override fun invoke(): WebViewEvent {
        // NO_WRAP leaves out line breaks.
        val encoded = Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)
        return OnPrivacyFsmChangeEvent(encoded)
    }
}
