/*
 * Passes on only invocations whose location is in REQUEST_EVENTS, emitting matches in upstream
 * order and dropping the rest.
 */
package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RequestEventsFilter(
    private val upstream: Flow<Invocation>
) : Flow<Invocation> {

    override suspend fun collect(collector: FlowCollector<Invocation>) {
        upstream.collect {
            if (REQUEST_EVENTS.contains(it.location)) {
                collector.emit(it)
            }
        }
    }
}
