/*
 * Builds the handler for gateway ad responses through ServiceProvider by resolving eleven
 * collaborators from the registry. They span the ad repository, the web view container and bridge
 * use cases, dispatchers, the device info, session and campaign state repositories, Android
 * invocation handling, the ad viewer request executor, diagnostic event sending and the operative
 * event API. Nothing is cached, so each call resolves the whole set again.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignStateRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleAndroidInvocationsUseCase
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.services.core.domain.ISDKDispatchers

internal class HandleGatewayAdResponseProvider(
    private val registry: ServicesRegistry
) : () -> HandleGatewayAdResponse {
    /**
     * All eleven lookups run on every invoke, and the arguments are positional. Their order must
     * follow the parameter list of the factory method, so when editing, add or move entries in
     * both places together.
     */
    override fun invoke(): HandleGatewayAdResponse {
        return ServiceProvider.provideHandleGatewayAdResponse(
            registry.resolveService(ServiceKey("", AdRepository::class)),
            registry.resolveService(ServiceKey("", AndroidGetWebViewContainerUseCase::class)),
            registry.resolveService(ServiceKey("", GetWebViewBridgeUseCase::class)),
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey("", HandleAndroidInvocationsUseCase::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", CampaignStateRepository::class)),
            registry.resolveService(ServiceKey("", ExecuteAdViewerRequest::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)),
            registry.resolveService(ServiceKey("", GetOperativeEventApi::class)),
        )
    }
}
