/*
 * Builds the diagnostic event sender as its Android implementation, wiring in the diagnostic event
 * repository and the diagnostic event request builder from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.AndroidSendDiagnosticEvent
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

internal class SendDiagnosticEventProvider(
    private val registry: ServicesRegistry
) : () -> SendDiagnosticEvent {
    /**
     * The concrete class is chosen here, while callers see only the interface type.
     */
    override fun invoke(): SendDiagnosticEvent {
        return AndroidSendDiagnosticEvent(
            registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)),
            registry.resolveService(ServiceKey("", GetDiagnosticEventRequest::class)),
        )
    }
}
