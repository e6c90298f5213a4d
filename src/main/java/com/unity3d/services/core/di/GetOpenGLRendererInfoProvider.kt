/*
 * Hands the registry's SessionRepository to ServiceProvider, which builds the
 * GetOpenGLRendererInfo use case; the repository is looked up again on every call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo

internal class GetOpenGLRendererInfoProvider(private val registry: ServicesRegistry) : () -> GetOpenGLRendererInfo {

    override fun invoke(): GetOpenGLRendererInfo {
        return ServiceProvider.provideGetOpenGLRendererInfo(registry.resolveService(ServiceKey("", SessionRepository::class)))
    }
}
