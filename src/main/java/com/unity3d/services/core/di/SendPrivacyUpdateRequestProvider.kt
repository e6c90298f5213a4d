/*
 * Each call builds a new SendPrivacyUpdateRequest from three registry bindings: the privacy
 * request builder, a request policy and the gateway client.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendPrivacyUpdateRequest
import com.unity3d.ads.gatewayclient.GatewayClient

internal class SendPrivacyUpdateRequestProvider(private val registry: ServicesRegistry) : () -> SendPrivacyUpdateRequest {

    override fun invoke(): SendPrivacyUpdateRequest {
        // The policy is the GetRequestPolicy bound under the name other_req.
        return SendPrivacyUpdateRequest(registry.resolveService(ServiceKey("", GetPrivacyUpdateRequest::class)), registry.resolveService(ServiceKey("other_req", GetRequestPolicy::class)), registry.resolveService(ServiceKey("", GatewayClient::class)))
    }
}
