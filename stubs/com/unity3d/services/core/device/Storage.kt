// Stand-in for Unity Ads' Storage: the member the first commit's copies call.
package com.unity3d.services.core.device

import java.util.concurrent.ConcurrentHashMap

/** Holds the callbacks told of storage events. */
object Storage {
    val storageEventCallbacks: MutableSet<() -> Unit> = ConcurrentHashMap.newKeySet()

    fun removeStorageEventCallback(callback: () -> Unit) {
        storageEventCallbacks.remove(callback)
    }
}
