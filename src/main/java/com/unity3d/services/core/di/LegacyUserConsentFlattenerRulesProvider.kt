/*
 * Each call returns a new LegacyUserConsentFlattenerRulesUseCase typed as FlattenerRulesUseCase,
 * built without any registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.LegacyUserConsentFlattenerRulesUseCase

internal object LegacyUserConsentFlattenerRulesProvider : () -> FlattenerRulesUseCase {

    override fun invoke(): FlattenerRulesUseCase {
        return LegacyUserConsentFlattenerRulesUseCase()
    }
}
