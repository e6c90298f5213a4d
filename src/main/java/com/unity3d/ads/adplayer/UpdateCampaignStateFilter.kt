/*
 * Passes on only invocations located at the update-campaign-state function; each collection
 * re-collects the upstream flow and emits matches in order.
 */
package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpdateCampaignStateFilter(
    private val upstream: Flow<Invocation>
) : Flow<Invocation> {

    override suspend fun collect(collector: FlowCollector<Invocation>) {
        upstream.collect {
            if (it.location == ExposedFunctionLocation.UPDATE_CAMPAIGN_STATE) {
                collector.emit(it)
            }
        }
    }
}
