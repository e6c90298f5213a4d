/*
 * Supplies the gateway event response handler by constructing the Android implementation directly,
 * without touching the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayAndroidEventResponse
import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse

internal object HandleGatewayEventResponseProvider : () -> HandleGatewayEventResponse {
    override fun invoke(): HandleGatewayEventResponse {
        return HandleGatewayAndroidEventResponse()
    }
}
