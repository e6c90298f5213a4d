/*
 * Singleton that owns the placement table and carries the SDK from startup to per-placement calls.
 * init starts one ConfigLoader, and onConfigParsed installs the parsed PlacementLoaders. It wires
 * each loader to a shared CallbackForwarder and each adapter to its loader. It then initializes
 * one adapter per source id and tells the init callback of success once that many ready reports
 * arrive. Load, show, release and listener calls look up the loader by placement id and delegate
 * to it.
 */
package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import revenue.LoadedAdInfo;
import events.PlacementCallback;

class AdManager implements ConfigLoader.ConfigListener {
    /**
     * initializing stops a second ConfigLoader from starting while one runs. initialized turns
     * true as soon as a non-null map is installed, before any adapter has reported ready.
     */
    private final AtomicBoolean initializing;
    private final Map<String, PlacementLoader> placements;
    /**
     * Only the latest init caller's callback is kept; an earlier caller waiting on the same load
     * is not notified.
     */
    private ResultCallback initCallback;
    private final AtomicBoolean initialized;
    private boolean downloadDirectly;
    private final CallbackForwarder callbackForwarder;
    private ActivityProvider contextProvider;
    /**
     * Chooses the interstitial foreground check in showPlacement. 1 requires any foreground
     * activity, 2 requires it to be the showing activity, and other values skip the check. The
     * constructor sets 1.
     */
    private int foregroundState;

    private AdManager() {
        this.placements = new HashMap<>();
        this.initialized = new AtomicBoolean(false);
        this.initializing = new AtomicBoolean(false);
        this.foregroundState = 1;
        this.callbackForwarder = new CallbackForwarder();
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onConfigParsed(Context context, Map<String, PlacementLoader> map) {
        AdLog.logDebug("initialize configuration complete.");
        // A null map clears initializing but leaves initialized false and skips initCallback, so a
        // later init call starts a fresh load.
        if (map == null) {
            this.initializing.set(false);
            return;
        }
        // The new map replaces the whole table, so loaders absent from it are dropped.
        this.placements.clear();
        this.placements.putAll(map);
        this.initializing.set(false);
        this.initialized.set(true);
        AdLog.logDebug("initialize placements.");
        // One adapter per source id is initialized.
        List<AdAdapter> arrayList = new ArrayList<>();
        for (PlacementLoader placementLoader : map.values()) {
            // Every loader shares the one forwarder, so a log callback set before or after init
            // reaches all placements.
            placementLoader.setCallback(this.callbackForwarder);
            for (AdAdapter adAdapter : placementLoader.getAdapters()) {
                boolean isExist = false;
                adAdapter.setDownloadDirectly(this.downloadDirectly);
                // The loader is the adapter's AdCallback, so adapter events reach the placement
                // first.
                adAdapter.setCallback(placementLoader);
                for (AdAdapter adAdapter2 : arrayList) {
                    // Adapters are compared by source id, not identity. Two adapters with id 104
                    // in different placements count once, and only the first one met gets
                    // initialize.
                    if (adAdapter.adapterId == adAdapter2.adapterId) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    arrayList.add(adAdapter);
                }
            }
        }
        // initialized stays true after this failure, so later init calls go straight to onSuccess.
        if (arrayList.isEmpty()) {
            AdLog.logError("no adapters in configuration.");
            if (this.initCallback != null) {
                this.initCallback.onFailure("no adapters in configuration.");
                return;
            }
            return;
        }
        // Only the first distinct adapter receives setupCachePool, with every loader in the
        // configuration.
        arrayList.get(0).setupCachePool(map.values());
        final int i = arrayList.size();
        AdLog.logDebug("initialize %d adapters.", i);
        // Counts onReady calls across all adapters, so with i = 3 distinct ids, success is
        // reported on the third call. initCallback is read when that call arrives, so a callback
        // swapped in by a later init is the one told.
        ReadyListener readyListener = new ReadyListener() {
            private int initializedCount;

            @Override
            public void onReady(AdAdapter adAdapter) {
                int initializedCount = ++this.initializedCount;
                AdLog.logDebug("    %s %s adapter at %d initialized.", adAdapter.name, adAdapter.type, Integer.valueOf(initializedCount));
                if (this.initializedCount >= i && AdManager.this.initCallback != null) {
                    AdManager.this.initCallback.onSuccess();
                }
            }
        };
        for (AdAdapter adAdapter : arrayList) {
            AdLog.logDebug("    initialize adapter %s %s.", adAdapter.name, adAdapter.type);
            adAdapter.initialize(context, readyListener);
        }
    }

    public boolean hasPlacement(String pid) {
        return this.placements.get(pid) != null;
    }

    public void init(Context context, String position, String variant, boolean useCache, boolean downloadDirectly, ResultCallback resultCallback) {
        // Already initialized: answer at once and start nothing.
        if (isInitialized()) {
            if (resultCallback != null) {
                resultCallback.onSuccess();
                return;
            }
            return;
        }
        this.initCallback = resultCallback;
        // A call made while a load is running only replaces the callback; its downloadDirectly
        // value is ignored.
        if (!this.initializing.get()) {
            this.initializing.set(true);
            this.downloadDirectly = downloadDirectly;
            new ConfigLoader().start(context, position, variant, useCache, true, this);
        }
    }

    public boolean isInitialized() {
        return this.initialized.get();
    }

    public boolean isPlacementLoaded(String pid) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            return placementLoader.isLoaded();
        }
        AdLog.logWarning("can not found pid for %s on check loaded", pid);
        return false;
    }

    public boolean isPlacementShown(String pid) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            return placementLoader.isShown();
        }
        AdLog.logWarning("can not found pid for %s on check shown", pid);
        return false;
    }

    /**
     * Returns null when no ActivityProvider has been set.
     */
    public Context getContext() {
        if (this.contextProvider == null) {
            return null;
        }
        return this.contextProvider.getActivityContext();
    }

    public boolean loadPlacement(String pid, Context context) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            // The boolean only reports whether the pid exists; the load result arrives through the
            // placement's listener.
            placementLoader.load(context);
            return true;
        }
        AdLog.logWarning("can not found pid for %s on load", pid);
        return false;
    }

    public boolean loadPlacementWithTimeout(String pid, Context context, float timeoutSecond) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            placementLoader.loadWithTimeout(context, timeoutSecond);
            return true;
        }
        AdLog.logWarning("can not found pid for %s on load use timeout", pid);
        return false;
    }

    public void releasePlacement(String pid) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            placementLoader.reset();
        }
    }

    public void setLogCallback(PlacementCallback callback) {
        this.callbackForwarder.setCallback(callback);
    }

    public void setPlacementCallback(String pid, AdEventListener adEventListener) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            placementLoader.setListener(adEventListener);
        } else {
            AdLog.logWarning("can not found pid for %s on set callback", pid);
        }
    }

    public void setChannelId(String pid, int channelId) {
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader != null) {
            placementLoader.setChannelId(channelId);
        } else {
            AdLog.logWarning("can not found pid for %s on set channel id", pid);
        }
    }

    public void setContextProvider(ActivityProvider activityProvider) {
        this.contextProvider = activityProvider;
    }

    public void showPlacement(String pid, Activity activity, ViewGroup viewGroup, boolean ignoreLoadStatus) {
        String errMsg;
        boolean canShow;
        PlacementLoader placementLoader = this.placements.get(pid);
        if (placementLoader == null) {
            AdLog.logWarning("can not found pid for %s on show", pid);
            return;
        }
        // A loader with no current adapter skips the interstitial check and is shown directly.
        AdAdapter currentAdapter = placementLoader.getCurrentAdapter();
        // Interstitials are only shown when the foreground activity check passes.
        if ("interstitial".equals(currentAdapter == null ? null : currentAdapter.type)) {
            // With state 1, any non-null activity from the provider passes; a missing provider
            // blocks the show.
            if (this.foregroundState == 1) {
                errMsg = "foregroundActivity is null";
                canShow = this.contextProvider != null && this.contextProvider.getActivity() != null;
            } else if (this.foregroundState != 2) {
                canShow = true;
                errMsg = null;
            } else {
                // Passes only when the provider's activity is the same object as the one passed
                // in.
                errMsg = "foregroundActivity != showActivity";
                canShow = this.contextProvider.getActivity() == activity;
            }
        } else {
            canShow = true;
            errMsg = null;
        }
        // errMsg is set before the check, so it is logged non-null even when an interstitial
        // passes; outside the check it is null.
        AdLog.logDebug("show pid<%s> errMsg<%s>", pid, errMsg);
        if (canShow) {
            placementLoader.show(activity, viewGroup, ignoreLoadStatus);
            return;
        }
        // A blocked show is reported only to the placement's listener, not to the log callback.
        AdEventListener listener = placementLoader.getListener();
        if (listener != null) {
            listener.onAdFailed(placementLoader, currentAdapter, errMsg);
        }
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
     * happen once across threads.
     */
    private static class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    /**
     * Relays events from every loader to the one PlacementCallback set through setLogCallback,
     * dropping each event while none is set.
     */
    private static class CallbackForwarder implements PlacementCallback {
        private PlacementCallback callback;

        private void setCallback(PlacementCallback placementCallback) {
            this.callback = placementCallback;
        }

        @Override
        public void onRequest(String str) {
            if (this.callback != null) {
                this.callback.onRequest(str);
            }
        }

        @Override
        public void onLoaded(String str) {
            if (this.callback != null) {
                this.callback.onLoaded(str);
            }
        }

        @Override
        public void onPaidEvent(String str, LoadedAdInfo loadedAdInfo) {
            if (this.callback != null) {
                this.callback.onPaidEvent(str, loadedAdInfo);
            }
        }

        @Override
        public void onShowFailure(String str, String str2) {
            if (this.callback != null) {
                this.callback.onShowFailure(str, str2);
            }
        }

        @Override
        public void onRewarded(String str, String str2, int i) {
            if (this.callback != null) {
                this.callback.onRewarded(str, str2, i);
            }
        }

        @Override
        public void onLoadFailure(String str, int i, String str2) {
            if (this.callback != null) {
                this.callback.onLoadFailure(str, i, str2);
            }
        }

        @Override
        public void onAdapterEvent(AdAdapter adAdapter, String str) {
            if (this.callback != null) {
                this.callback.onAdapterEvent(adAdapter, str);
            }
        }

        @Override
        public void onClosed(String str) {
            if (this.callback != null) {
                this.callback.onClosed(str);
            }
        }

        @Override
        public void onClicked(String str) {
            if (this.callback != null) {
                this.callback.onClicked(str);
            }
        }
    }
}
