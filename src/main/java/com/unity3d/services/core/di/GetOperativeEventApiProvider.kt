/*
 * Builds the operative event API from the operative event repository and the operative event
 * request builder, both resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

internal class GetOperativeEventApiProvider(
    private val registry: ServicesRegistry
) : () -> GetOperativeEventApi {
    /**
     * The repository comes first and the request builder second, matching the constructor's order.
     */
    override fun invoke(): GetOperativeEventApi {
        return GetOperativeEventApi(
            registry.resolveService(ServiceKey("", OperativeEventRepository::class)),
            registry.resolveService(ServiceKey("", GetOperativeEventRequest::class)),
        )
    }
}
