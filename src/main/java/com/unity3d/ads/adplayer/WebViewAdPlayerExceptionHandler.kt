/*
 * Acts as a coroutine exception handler that, on an uncaught failure, unregisters the player's
 * storage event callback.
 */
package com.unity3d.ads.adplayer

import com.unity3d.services.core.device.Storage

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

public class WebViewAdPlayerExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val player: WebViewAdPlayer
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The exception and context are not inspected, so any uncaught failure leads to the same
     * removal.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Storage.removeStorageEventCallback(player.storageEventCallback)
    }
}
