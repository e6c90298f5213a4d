/*
 * Listens to placement callbacks and keeps one `AdState` per placement name, from the first
 * request until it is reported. `onRequest` opens a state. Load results set its status and elapsed
 * time. Adapter events and show failures close it at stage 1, and placements not in
 * `noReportPlacements` are then reported right away. Reporting removes the state and sends one
 * `AnalyticsManager` custom event, which includes a cached network type that a connectivity
 * receiver clears. The single instance comes from `getInstance()`.
 */
package app.ads2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import app.event.AnalyticsManager;
import app.media.NetworkUtils;

import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.solvavan.supersound.App;

import events.PlacementCallback;
import revenue.LoadedAdInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Times each placement from its first request until its ad is shown or fails to show, and logs one
 * analytics event per cycle.
 */
public class AdStateTracker implements PlacementCallback {
    /**
     * Holds an entry only between `onRequest` and a report. Because `reportAndRemove` removes the
     * entry, the next request starts fresh timing.
     */
    private final HashMap<String, AdState> adStates = new HashMap<>();
    /**
     * For these placements the last analytics argument is -1 instead of the measured cost.
     */
    private final HashSet<String> visiblePlacements = new HashSet<>();
    /**
     * `recordEnd` does not report these placements, so their entry stays until `report` or
     * `reportAndRemove` is called from outside. Until then, further `onRequest` calls for them are
     * ignored.
     */
    private final HashSet<String> noReportPlacements = new HashSet<>();
    /**
     * 0 means "not cached yet"; the connectivity receiver resets it to 0.
     */
    private int networkType = 0;

    /**
     * Holder idiom: the instance is created on the first `getInstance()` call, guarded by JVM
     * class initialization.
     */
    private static class InstanceHolder {
        private static final AdStateTracker INSTANCE = new AdStateTracker();
    }
    public static AdStateTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdStateTracker() {
        // add visible placements
        visiblePlacements.add("ae_splash");
        visiblePlacements.add("ae_my_video");
        visiblePlacements.add("ae_select_audio");
        visiblePlacements.add("ae_audio_result_view");
        visiblePlacements.add("ae_video_view");
        visiblePlacements.add("ae_h5_ring");
        visiblePlacements.add("ae_material");

        // add no report placements
        noReportPlacements.add("ae_splash");
    }

    /**
     * Queries `NetworkUtils` only when the cache is 0. If `NetworkUtils` itself returns 0, the
     * query repeats on the next call.
     */
    private int getNetworkType() {
        if (networkType == 0)
            networkType =  NetworkUtils.getNetworkType(App.getContext());
        return networkType;
    }

    /**
     * `stage` 0 is the load phase and 1 means a show succeeded or failed. `status` 0 means no
     * result, 1 success and 2 failure. `timeCost` and `startTime` stay -1 until measured.
     */
    private static class AdState {
        String adapterName;
        long timeCost = -1;
        long startTime = -1;
        int stage = 0;
        int status = 0;

        /**
         * Neither a load result nor a show end has been recorded; `reportAndRemove` then measures
         * elapsed time up to the moment of reporting.
         */
        private boolean isIdle() {
            return stage == 0 && status == 0;
        }

        @Override
        public String toString() {
            return "AdState{" +
                    "adapterName=" + adapterName +"stage=" + stage +
                    ", status=" + status +
                    ", timePoint=" + timeCost +
                    '}';
        }
    }

    /**
     * Ignored when no request opened a state or the show phase has already ended. A later load
     * result overwrites the earlier status and time. Example: request at 1000 ms and load at 1800
     * ms gives status 1 and `timeCost` 800.
     */
    private void recordResult(String placementName, boolean success) {
        AdState state = adStates.get(placementName);
        if (state != null && state.stage == 0) {
            state.status = success ? 1 : 2;
            state.timeCost = SystemClock.uptimeMillis() - state.startTime;
        }
    }

    /**
     * The first request wins; later requests before a report keep the original `startTime`.
     * Example: requests at 1000 and 1500, load at 2300 → `timeCost` 1300.
     */
    private void recordStart(String placementName) {
        AdState state = adStates.get(placementName);
        if (state != null) {
            // already in record, do nothing.
            return;
        }
        state = new AdState();
        adStates.put(placementName, state);
        state.stage = 0;
        state.status = 0;
        state.startTime = SystemClock.uptimeMillis();
    }

    /**
     * Keeps the load-phase `timeCost` when a load result exists, otherwise measures up to now. The
     * report call runs even without a matching state; `reportAndRemove` then finds nothing and
     * returns.
     */
    private void recordEnd(String placementName, boolean success, String adapterName) {
        AdState state = adStates.get(placementName);
        if (state != null && state.stage == 0) {
            if (state.status == 0) {
                state.timeCost = SystemClock.uptimeMillis() - state.startTime;
            }
            state.adapterName = adapterName;
            state.stage = 1;
            state.status = success ? 1 : 2;
        }
        if (!noReportPlacements.contains(placementName)) {
            report(placementName);
        }
    }

    @Override
    public void onLoaded(String placementName) {
        recordResult(placementName, true);
    }

    @Override
    public void onRequest(String placementName) {
        recordStart(placementName);
    }

    @Override
    public void onPaidEvent(String placementName, LoadedAdInfo info) {

    }

    @Override
    public void onShowFailure(String placementName, String errorMessage) {
        // A show failure ends the cycle as a failure with no adapter name.
        recordEnd(placementName, false, null);
    }

    @Override
    public void onRewarded(String placementName, String type, int amount) {

    }

    @Override
    public void onLoadFailure(String placementName, int errorCode, String errorMessage) {
        recordResult(placementName, false);
    }

    @Override
    public void onAdapterEvent(AdAdapter adAdapter, String placementName) {
        recordEnd(placementName, true, adAdapter.getName());
    }

    @Override
    public void onClicked(String placementName) {

    }

    @Override
    public void onClosed(String placementName) {

    }

    // report the state of the corresponding place name immediately
    public void report(String placementName) {
        reportAndRemove(placementName, -1, -1);
    }

    /**
     * Removing before logging means each cycle is logged at most once. `report` passes -1 for both
     * spte values. The long `timeCost` is narrowed to int, and the network type is read or
     * refreshed as part of the log call.
     */
    public void reportAndRemove(String placementName, int validSpte, int triggerSpte) {
        if (placementName == null) return;
        AdState state = adStates.remove(placementName);
        if (state == null) return;
        boolean visible = visiblePlacements.contains(placementName);
        if (state.isIdle()) {
            state.timeCost = SystemClock.uptimeMillis() - state.startTime;
        }
        int cost = (int) state.timeCost;
        AnalyticsManager.getInstance().logCustomEvent(placementName, state.adapterName, state.stage, state.status, validSpte, cost, triggerSpte, getNetworkType(), visible ? -1 : cost);
    }

    /**
     * The receiver only clears the cached network type on connectivity changes; the next report
     * re-queries it.
     */
    public void registerNetworkReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    networkType = 0;
                }
            }
        }, intentFilter);
    }
}
