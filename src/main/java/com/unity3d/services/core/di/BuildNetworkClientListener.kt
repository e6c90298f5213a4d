/*
 * Chooses the HTTP client that a suspended caller receives once a Play Services task completes.
 * Each onComplete call resumes the held continuation once, with either a Cronet client or an
 * OkHttp client, and both share the given dispatchers.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.network.core.CronetClient
import com.unity3d.services.core.network.core.HttpClient
import com.unity3d.services.core.network.core.OkHttp3Client
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.OkHttpClient
import org.chromium.net.CronetEngine

// Resumes with a Cronet-backed client when the task succeeded, otherwise falls back to OkHttp.
internal class BuildNetworkClientListener<TResult>(
    private val context: Context,
    private val continuation: CancellableContinuation<HttpClient>,
    private val dispatchers: ISDKDispatchers
) : OnCompleteListener<TResult> {

    override fun onComplete(task: Task<TResult>) {
        // isSuccessful is false for failed and cancelled tasks alike, so both cases get the OkHttp
        // client.
        if (task.isSuccessful) {
            // The disk cache needs the storage path set before enableHttpCache; its cap of 5242880
            // bytes is 5 MiB.
            val cronetEngine = CronetEngine.Builder(context)
                .setStoragePath(context.filesDir.absolutePath)
                .enableHttpCache(
                    CronetEngine.Builder.HTTP_CACHE_DISK,
                    5242880L
                )
                .enableQuic(true)
                .addQuicHint("gateway.unityads.unity3d.com", 443, 443)
                .build()
            continuation.resume(CronetClient(cronetEngine, dispatchers))
        } else {
            // A default OkHttpClient is used, with no cache or QUIC setup.
            continuation.resume(
                OkHttp3Client(
                    dispatchers,
                    OkHttpClient()
                )
            )
        }
    }
}
