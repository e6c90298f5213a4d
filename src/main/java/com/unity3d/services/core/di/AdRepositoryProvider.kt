/*
 * Supplies the ad repository on each call by delegating to ServiceProvider's factory method, with
 * no registry lookups of its own.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository

internal object AdRepositoryProvider: () -> AdRepository {
    override fun invoke(): AdRepository {
        return ServiceProvider.provideAdRepository()
    }
}
