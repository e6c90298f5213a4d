// Stand-ins for Unity Ads' data sources: the types and constructors the first commit's copies name.
package com.unity3d.ads.core.data.datasource

import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.services.core.misc.JsonStorage

interface UniversalRequestDataSource

interface LegacyUserConsentDataSource

class AndroidLegacyUserConsentDataSource(val rules: FlattenerRulesUseCase, val storage: JsonStorage) : LegacyUserConsentDataSource

interface DeveloperConsentDataSource

class AndroidDeveloperConsentDataSource(val rules: FlattenerRulesUseCase, val storage: JsonStorage) : DeveloperConsentDataSource
