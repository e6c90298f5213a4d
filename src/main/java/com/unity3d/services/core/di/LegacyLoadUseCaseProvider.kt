/*
 * Builds the legacy load use case through ServiceProvider from dispatchers, the load use case, the
 * ad repository, diagnostic event sending and the session repository, all resolved from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.LegacyLoadUseCase
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.domain.ISDKDispatchers

internal class LegacyLoadUseCaseProvider(
    private val registry: ServicesRegistry
) : () -> LegacyLoadUseCase {
    /**
     * Every lookup is repeated on each invoke, and the argument order follows the factory method:
     * dispatchers, load, ad repository, diagnostic sender, then session.
     */
    override fun invoke(): LegacyLoadUseCase {
        return ServiceProvider.provideLegacyLoadUseCase(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("", Load::class)),
            registry.resolveService(ServiceKey("", AdRepository::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
        )
    }
}
