/*
 * Builds the operative event observer through ServiceProvider from the universal request builder,
 * dispatchers, the operative event repository, the request data source and a background worker. It
 * mirrors the diagnostic observer provider but takes no batch request builder, so it needs five
 * lookups instead of six.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.work.BackgroundWorker
import com.unity3d.services.core.domain.ISDKDispatchers

internal class OperativeEventObserverProvider(
    private val registry: ServicesRegistry
) : () -> OperativeEventObserver {
    /**
     * The lookups run on each call, in the factory's parameter order.
     */
    override fun invoke(): OperativeEventObserver {
        return ServiceProvider.provideOperativeEventObserver(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)),
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("", OperativeEventRepository::class)),
            registry.resolveService(ServiceKey("", UniversalRequestDataSource::class)),
            registry.resolveService(ServiceKey("", BackgroundWorker::class)),
        )
    }
}
