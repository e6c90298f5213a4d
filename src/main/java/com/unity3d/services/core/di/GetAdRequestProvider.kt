/*
 * Builds the ad request use case through ServiceProvider from the universal request builder and
 * the session, device info and campaign state repositories resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class GetAdRequestProvider(
    private val registry: ServicesRegistry
) : () -> GetAdRequest {
    /**
     * It takes the same four dependencies, in the same order, as the ad data refresh request
     * provider, and differs only in the factory method it calls.
     */
    override fun invoke(): GetAdRequest {
        return ServiceProvider.provideGetAdRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", CampaignStateRepository::class)),
        )
    }
}
