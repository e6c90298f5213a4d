/*
 * Each call creates a new AndroidHandleOpenUrl bound to the Context from the registry and returns
 * it as the HandleOpenUrl interface.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.domain.AndroidHandleOpenUrl
import com.unity3d.ads.core.domain.HandleOpenUrl

internal class HandleOpenUrlProvider(private val registry: ServicesRegistry) : () -> HandleOpenUrl {

    override fun invoke(): HandleOpenUrl {
        return AndroidHandleOpenUrl(registry.resolveService(ServiceKey("", Context::class)))
    }
}
