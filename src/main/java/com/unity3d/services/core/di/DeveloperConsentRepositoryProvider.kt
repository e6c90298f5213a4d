package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource
import com.unity3d.ads.core.data.repository.AndroidDeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository

internal class DeveloperConsentRepositoryProvider(private val registry: ServicesRegistry) : () -> DeveloperConsentRepository {

    override fun invoke(): DeveloperConsentRepository {
        // The only dependency is the developer consent data source. The lookup throws
        // ClassCastException on a mismatched binding.
        return AndroidDeveloperConsentRepository(registry.resolveService(ServiceKey("", DeveloperConsentDataSource::class)))
    }
}
