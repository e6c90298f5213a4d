/*
 * Resolves the dispatchers and the HTTP client from the registry and passes them to
 * ServiceProvider, which builds the ExecuteAdViewerRequest.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.network.core.HttpClient

internal class ExecuteAdViewerRequestProvider(private val registry: ServicesRegistry) : () -> ExecuteAdViewerRequest {

    override fun invoke(): ExecuteAdViewerRequest {
        // Both lookups run again on every call.
        return ServiceProvider.provideExecuteAdViewerRequest(registry.resolveService(ServiceKey("", ISDKDispatchers::class)), registry.resolveService(ServiceKey("", HttpClient::class)))
    }
}
