/*
 * Builds the data migration for the byte-string store by resolving an Android Context from the
 * registry and passing it to ServiceProvider's factory.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataMigration
import unnamed.ByteStringStoreOuterClass

internal class AuidDataMigrationProvider(
    private val registry: ServicesRegistry
) : () -> DataMigration<ByteStringStoreOuterClass.ByteStringStore> {
    /**
     * The Context is looked up each time invoke runs, not when the provider is constructed.
     */
    override fun invoke(): DataMigration<ByteStringStoreOuterClass.ByteStringStore> {
        return ServiceProvider.provideAuidDataMigration(
            registry.resolveService(ServiceKey("", Context::class))
        )
    }
}
