/*
 * Supplies the operative event repository by constructing it directly, so each call yields a new
 * instance.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OperativeEventRepository

internal object OperativeEventRepositoryProvider : () -> OperativeEventRepository {
    override fun invoke(): OperativeEventRepository {
        return OperativeEventRepository()
    }
}
