/*
 * Each call builds a new TopicsService from the application context, the registry's dispatchers
 * and the shared webview event sender.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.topics.TopicsService
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.webview.bridge.SharedInstances

internal class TopicsServiceProvider(private val registry: ServicesRegistry) : () -> TopicsService {

    override fun invoke(): TopicsService {
        // Only the dispatchers come from the registry, and the other two arguments are read from
        // static holders.
        return TopicsService(ClientProperties.getApplicationContext(), registry.resolveService(ServiceKey("", ISDKDispatchers::class)), SharedInstances.webViewEventSender)
    }
}
