/*
 * Each call returns a new DeveloperConsentFlattenerRulesUseCase typed as FlattenerRulesUseCase,
 * built without any registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.DeveloperConsentFlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase

internal object DeveloperConsentFlattenerRulesProvider : () -> FlattenerRulesUseCase {

    override fun invoke(): FlattenerRulesUseCase {
        return DeveloperConsentFlattenerRulesUseCase()
    }
}
