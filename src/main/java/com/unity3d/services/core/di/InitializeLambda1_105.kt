package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.LegacyUserConsentFlattenerRulesUseCase

internal object InitializeLambda1_105 : () -> FlattenerRulesUseCase {

    override fun invoke(): FlattenerRulesUseCase {
        // Stateless object, and every invoke returns a fresh legacy-consent rules instance.
        return LegacyUserConsentFlattenerRulesUseCase()
    }
}
