/*
 * Builds the operative event request builder, which draws on the device info, session and campaign
 * state repositories resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

internal class GetOperativeEventRequestProvider(
    private val registry: ServicesRegistry
) : () -> GetOperativeEventRequest {
    /**
     * The order here is device info, then session, then campaign state, unlike the ad request
     * providers, which pass session before device info.
     */
    override fun invoke(): GetOperativeEventRequest {
        return GetOperativeEventRequest(
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", CampaignStateRepository::class)),
        )
    }
}
