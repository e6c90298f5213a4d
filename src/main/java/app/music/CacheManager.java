/*
 * Keeps one shared disk cache of response strings keyed by request text. init must run before
 * getCached can return anything. putAsync writes on the EventBus worker handler, so callers don't
 * wait on disk.
 */
package app.music;

import android.content.Context;

import app.download.EventBus;
import app.util.DiskLruCache;

/**
 * 网络请求缓存管理类.
 */
public class CacheManager {

    private static CacheManager INSTANCE = new CacheManager();
    private DiskLruCache diskCache;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null until init has created the cache; after that it passes the caller's duration on
     * to DiskLruCache.get.
     */
    public String getCached(String key, long duration) {
        if (diskCache == null) {
            return null;
        }
        return diskCache.get(key, duration);
    }

    /**
     * Runs only once per process: later calls keep the cache that already exists, whatever context
     * they pass.
     */
    public void init(Context context) {
        if (diskCache == null) {
            diskCache = new DiskLruCache(context.getCacheDir(), 20 * 1024 * 1024, 24 * 60 * 60 * 1000L);
        }
    }

    /**
     * A null key is dropped at once. The cache is checked again inside run because it is read when
     * the task runs, not when it is posted.
     */
    public void putAsync(String k, String v) {
        if (k == null) return;
        EventBus.workerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (diskCache == null) return;
                diskCache.put(k, v);
            }
        });
    }
}
