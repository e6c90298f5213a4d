/*
 * Builds the diagnostic event request builder around the shared-data timestamps helper, which is
 * resolved from the registry each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

internal class GetDiagnosticEventRequestProvider(
    private val registry: ServicesRegistry
) : () -> GetDiagnosticEventRequest {
    override fun invoke(): GetDiagnosticEventRequest {
        return GetDiagnosticEventRequest(
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class))
        )
    }
}
