/*
 * Builds the universal request event sender from the gateway client and the gateway event response
 * handler, both resolved from the registry each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.gatewayclient.GatewayClient

internal class UniversalRequestEventSenderProvider(
    private val registry: ServicesRegistry
) : () -> UniversalRequestEventSender {
    /**
     * The client comes first and the response handler second, as the constructor expects.
     */
    override fun invoke(): UniversalRequestEventSender {
        return UniversalRequestEventSender(
            registry.resolveService(ServiceKey("", GatewayClient::class)),
            registry.resolveService(ServiceKey("", HandleGatewayEventResponse::class)),
        )
    }
}
