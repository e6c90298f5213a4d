/*
 * Builds the ad data refresh request use case through ServiceProvider. It feeds the factory the
 * universal request builder plus the session, device info and campaign state repositories, all
 * resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class GetAdDataRefreshRequestProvider(
    private val registry: ServicesRegistry
) : () -> GetAdDataRefreshRequest {
    /**
     * All four lookups happen on each call, in the argument order the factory expects: request
     * builder, session, device info, then campaign state.
     */
    override fun invoke(): GetAdDataRefreshRequest {
        return ServiceProvider.provideGetAdDataRefreshRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", CampaignStateRepository::class)),
        )
    }
}
