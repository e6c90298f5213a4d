/*
 * Passes on only invocations located at the mark-campaign-state-shown function; each collection
 * re-collects the upstream flow and emits matches in order.
 */
package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MarkCampaignStateShownFilter(
    private val upstream: Flow<Invocation>
) : Flow<Invocation> {

    override suspend fun collect(collector: FlowCollector<Invocation>) {
        upstream.collect {
            if (it.location == ExposedFunctionLocation.MARK_CAMPAIGN_STATE_SHOWN) {
                collector.emit(it)
            }
        }
    }
}
