/*
 * Filters an invocation flow down to broadcast-event invocations.
 */
package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BroadcastEventFilter(
    private val upstream: Flow<Invocation>
) : Flow<Invocation> {

    override suspend fun collect(collector: FlowCollector<Invocation>) {
        upstream.collect {
            // Other invocations are dropped, and each match is emitted inline, so upstream waits
            // until the collector has handled it.
            if (it.location == ExposedFunctionLocation.BROADCAST_EVENT) {
                collector.emit(it)
            }
        }
    }
}
