/*
 * Each call builds a new legacy user-consent data source from two registry bindings, each looked
 * up by a name plus a class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidLegacyUserConsentDataSource
import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.services.core.device.StorageManager
import com.unity3d.services.core.misc.JsonStorage

internal class LegacyUserConsentDataSourceProvider(private val registry: ServicesRegistry) : () -> LegacyUserConsentDataSource {

    override fun invoke(): LegacyUserConsentDataSource {
        // The name legacy_privacy_rules selects the legacy rule set, and the PRIVATE storage
        // type's name selects private JsonStorage, unlike the developer-consent source, which uses
        // PUBLIC.
        return AndroidLegacyUserConsentDataSource(registry.resolveService(ServiceKey("legacy_privacy_rules", FlattenerRulesUseCase::class)), registry.resolveService(ServiceKey(StorageManager.StorageType.PRIVATE.name, JsonStorage::class)))
    }
}
