package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource
import com.unity3d.ads.core.data.repository.AndroidLegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository

internal class LegacyUserConsentRepositoryProvider(private val registry: ServicesRegistry) : () -> LegacyUserConsentRepository {

    override fun invoke(): LegacyUserConsentRepository {
        // Thin factory whose only dependency is the data source, resolved again on every invoke.
        return AndroidLegacyUserConsentRepository(registry.resolveService(ServiceKey("", LegacyUserConsentDataSource::class)))
    }
}
