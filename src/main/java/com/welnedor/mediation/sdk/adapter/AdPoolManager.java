package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;

import com.welnedor.mediation.sdk.distribution.AdAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared cache of loaded ads, one per unit id. Only adapters whose extras allow caching may put an
 * ad in; a polled ad leaves the pool.
 */
final class AdPoolManager {
    private static final AdPoolManager INSTANCE = new AdPoolManager();
    private final Map<String, Object> ads = new HashMap<>();

    private AdPoolManager() {
    }

    static AdPoolManager getInstance() {
        return INSTANCE;
    }

    synchronized boolean haveAdCache(AdAdapter adapter) {
        String unitId = adapter.getUnitId();
        return unitId != null && ads.containsKey(unitId);
    }

    /** @return true if the pool took the ad, false if the adapter keeps it itself */
    synchronized boolean put(AdAdapter adapter, Object ad) {
        String unitId = adapter.getUnitId();
        if (ad == null || unitId == null || !adapter.isCacheAble() || ads.containsKey(unitId)) {
            return false;
        }
        ads.put(unitId, ad);
        return true;
    }

    /** Takes the adapter's pooled ad out for the showing activity, or null if none of that type. */
    synchronized <T> T poll(Activity activity, AdAdapter adapter, Class<T> type) {
        String unitId = adapter.getUnitId();
        Object ad = unitId == null ? null : ads.get(unitId);
        if (!type.isInstance(ad)) {
            return null;
        }
        ads.remove(unitId);
        return type.cast(ad);
    }
}
