package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import com.unity3d.services.core.domain.ISDKDispatchers
import unnamed.ByteStringStoreOuterClass.ByteStringStore

internal class IdfiDataStoreProvider(private val registry: ServicesRegistry) : () -> DataStore<ByteStringStore> {

    /**
     * DataMigration::class erases the ByteStringStore argument, so the migration casts are
     * unchecked. A migration bound for another type is not caught here and fails only when used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): DataStore<ByteStringStore> {
        return ServiceProvider.provideIdfiDataStore(registry.resolveService(ServiceKey("", Context::class)) as Context, registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("unityads-installinfo", DataMigration::class)) as DataMigration<ByteStringStore>, registry.resolveService(ServiceKey("default-migration", DataMigration::class)) as DataMigration<ByteStringStore>)
    }
}
