/*
 * Each call builds a new developer-consent data source from two registry bindings, each looked up
 * by a name plus a class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidDeveloperConsentDataSource
import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.services.core.device.StorageManager
import com.unity3d.services.core.misc.JsonStorage

internal class DeveloperConsentDataSourceProvider(private val registry: ServicesRegistry) : () -> DeveloperConsentDataSource {

    override fun invoke(): DeveloperConsentDataSource {
        // The name dev_consent_privacy_rules picks this rule set over other FlattenerRulesUseCase
        // bindings, and the PUBLIC storage type's name picks the public JsonStorage.
        return AndroidDeveloperConsentDataSource(registry.resolveService(ServiceKey("dev_consent_privacy_rules", FlattenerRulesUseCase::class)), registry.resolveService(ServiceKey(StorageManager.StorageType.PUBLIC.name, JsonStorage::class)))
    }
}
