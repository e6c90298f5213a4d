package events;

import com.welnedor.mediation.sdk.distribution.AdAdapter;

import revenue.LoadedAdInfo;

/**
 * Global log callback for every placement (AdLog.setLogCallback). PlacementLoader reports each
 * stage of a placement here by its pid; AdStateTracker turns the stages into analytics.
 */
public interface PlacementCallback {

    /** A load of the placement has started. */
    void onRequest(String pid);

    /** An adapter of the placement has loaded and was chosen. */
    void onLoaded(String pid);

    /** The shown ad reported its paid value. */
    void onPaidEvent(String pid, LoadedAdInfo loadedAdInfo);

    void onShowFailure(String pid, String errorMessage);

    void onRewarded(String pid, String type, int amount);

    /** No adapter of the placement loaded. */
    void onLoadFailure(String pid, int errorCode, String errorMessage);

    /** The adapter has shown its ad for the placement. */
    void onAdapterEvent(AdAdapter adAdapter, String pid);

    /** The shown ad has been closed. */
    void onClosed(String pid);

    void onClicked(String pid);
}
