package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import com.unity3d.services.core.domain.ISDKDispatchers
import unnamed.ByteStringStoreOuterClass.ByteStringStore

internal class IdfiDataStoreProvider(private val registry: ServicesRegistry) : () -> DataStore<ByteStringStore> {

    /**
     * DataMigration::class erases the ByteStringStore argument, so a migration bound for another
     * type is not caught here and fails only when used.
     */
    override fun invoke(): DataStore<ByteStringStore> {
        return ServiceProvider.provideIdfiDataStore(registry.resolveService(ServiceKey("", Context::class)), registry.resolveService(ServiceKey("", ISDKDispatchers::class)), registry.resolveService(ServiceKey("unityads-installinfo", DataMigration::class)), registry.resolveService(ServiceKey("default-migration", DataMigration::class)))
    }
}
