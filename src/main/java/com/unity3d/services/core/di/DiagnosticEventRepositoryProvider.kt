/*
 * Produces the diagnostic event repository by constructing the Android implementation directly,
 * with no registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AndroidDiagnosticEventRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository

internal object DiagnosticEventRepositoryProvider: () -> DiagnosticEventRepository {
    /**
     * Each call constructs a new instance, while callers see only the interface type.
     */
    override fun invoke(): DiagnosticEventRepository {
        return AndroidDiagnosticEventRepository()
    }
}
