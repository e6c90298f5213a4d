/*
 * Creates the campaign state repository from the shared-data timestamps helper, which it resolves
 * from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

internal class CampaignStateRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> CampaignStateRepository {
    /**
     * The registry lookup runs on each invoke, not when the provider is built.
     */
    override fun invoke(): CampaignStateRepository {
        return ServiceProvider.provideCampaignStateRepository(
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)),
        )
    }
}
