// Stands in for Mintegral's ThreadPools; only the main Handler and the background executor.
package com.mbridge.msdk.foundation.same.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A Handler on the main thread and one shared background thread.
 */
public final class ThreadPools {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static Handler mainHandler;

    private ThreadPools() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
