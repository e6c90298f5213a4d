package com.unity3d.services.core.di

import androidx.datastore.core.DataMigration
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import unnamed.ByteStringStoreOuterClass.ByteStringStore

internal class FetchGLInfoDataMigrationProvider(private val registry: ServicesRegistry) : () -> DataMigration<ByteStringStore> {

    override fun invoke(): DataMigration<ByteStringStore> {
        // The lookup throws ClassCastException if GetOpenGLRendererInfo is bound to an object of
        // another type.
        return ServiceProvider.provideFetchGLInfoDataMigration(registry.resolveService(ServiceKey("", GetOpenGLRendererInfo::class)))
    }
}
