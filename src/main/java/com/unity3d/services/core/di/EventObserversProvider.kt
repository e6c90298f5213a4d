/*
 * Assembles the event observers holder from the operative and diagnostic observers, both resolved
 * from the registry when invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.OperativeEventObserver

internal class EventObserversProvider(
    private val registry: ServicesRegistry
) : () -> EventObservers {
    /**
     * The operative observer goes first and the diagnostic second, which matches the holder's
     * constructor order.
     */
    override fun invoke(): EventObservers {
        return EventObservers(
            registry.resolveService(ServiceKey("", OperativeEventObserver::class)),
            registry.resolveService(ServiceKey("", DiagnosticEventObserver::class)),
        )
    }
}
