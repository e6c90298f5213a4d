/*
 * Supplies the default byte-string store migration by delegating to ServiceProvider; it needs no
 * registry, so it is a stateless object.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataMigration
import unnamed.ByteStringStoreOuterClass

internal object DefaultDataMigrationProvider :
    () -> DataMigration<ByteStringStoreOuterClass.ByteStringStore> {
    override fun invoke(): DataMigration<ByteStringStoreOuterClass.ByteStringStore> {
        return ServiceProvider.provideDefaultDataMigration()
    }
}
