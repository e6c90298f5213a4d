/*
 * Builds the diagnostic event observer by resolving six collaborators from the registry and
 * passing them to ServiceProvider's factory. They cover payload request building, event batching,
 * dispatchers, the diagnostic event repository, the universal request data source and a background
 * worker.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.work.BackgroundWorker
import com.unity3d.services.core.domain.ISDKDispatchers

internal class DiagnosticEventObserverProvider(
    private val registry: ServicesRegistry
) : () -> DiagnosticEventObserver {
    /**
     * All six lookups are repeated on every call, and the arguments are positional, so their order
     * must match the parameter list of the factory method.
     */
    override fun invoke(): DiagnosticEventObserver {
        return ServiceProvider.provideDiagnosticEventObserver(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)),
            registry.resolveService(ServiceKey("", GetDiagnosticEventBatchRequest::class)),
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)),
            registry.resolveService(ServiceKey("", UniversalRequestDataSource::class)),
            registry.resolveService(ServiceKey("", BackgroundWorker::class)),
        )
    }
}
