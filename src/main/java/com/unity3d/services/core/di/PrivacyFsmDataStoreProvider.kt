/*
 * Delegates to ServiceProvider to produce the privacy FSM DataStore of ByteStringStore, passing it
 * the registry's Context and dispatchers, which are both looked up again on every call.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.services.core.domain.ISDKDispatchers
import unnamed.ByteStringStoreOuterClass.ByteStringStore

internal class PrivacyFsmDataStoreProvider(private val registry: ServicesRegistry) : () -> DataStore<ByteStringStore> {

    override fun invoke(): DataStore<ByteStringStore> {
        return ServiceProvider.providePrivacyFsmDataStore(registry.resolveService(ServiceKey("", Context::class)), registry.resolveService(ServiceKey("", ISDKDispatchers::class)))
    }
}
