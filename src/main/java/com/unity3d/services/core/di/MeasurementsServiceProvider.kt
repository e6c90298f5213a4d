/*
 * Each call builds a new MeasurementsService from the application context, the registry's
 * dispatchers and the shared webview event sender.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.measurements.MeasurementsService
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.webview.bridge.SharedInstances

internal class MeasurementsServiceProvider(private val registry: ServicesRegistry) : () -> MeasurementsService {

    override fun invoke(): MeasurementsService {
        // The context and the event sender come from static holders rather than the registry, and
        // only the dispatchers are resolved here.
        return MeasurementsService(ClientProperties.getApplicationContext(), registry.resolveService(ServiceKey("", ISDKDispatchers::class)), SharedInstances.webViewEventSender)
    }
}
