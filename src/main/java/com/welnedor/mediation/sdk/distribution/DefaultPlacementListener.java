/*
 * Turns the AdEventListener callbacks it overrides into calls on empty handle* hooks, so a
 * subclass overrides only the hooks it needs. The forwarding follows the code, not the names. As
 * PlacementLoader drives it, handlePlacementSuccess runs when the loader has picked a loaded
 * adapter (onAdClosed), and handleAdapterShown runs after a successful show (onAdClicked).
 * handleAdapterOpened runs after a click (onAdOpened), handleAdapterClicked on a skip
 * (onAdLoaded), handleAdapterPaid on a reward (onAdImpression), and handlePlacementFailed when no
 * adapter could be picked.
 */
package com.welnedor.mediation.sdk.distribution;

/**
 * Ad Placement listener
 */
public class DefaultPlacementListener implements AdEventListener {

    /**
     * Default no-op. It is reached through onAdClosed, which PlacementLoader sends from
     * notifySuccess once an adapter is selected.
     */
    public void handlePlacementSuccess(AdAdapter adapter) {

    }

    public void handlePlacementFailed(int errorCode, String message) {

    }

    public void handleAdapterCompleted(AdAdapter adapter, boolean isReward) {

    }


    public void handleAdapterClosed(AdAdapter adapter) {

    }


    public void handleAdapterClicked(AdAdapter adapter) {

    }

    public void handleAdapterLoadDuration(AdAdapter adapter, long duration) {

    }

    public void handleShowFailed(AdAdapter adapter, String errorMessage) {

    }

    public void handleAdapterPaid(AdAdapter adapter, String type, int amount) {

    }

    public void handleAdapterShown(AdAdapter adapter) {

    }

    public void handleAdapterOpened(AdAdapter adapter) {

    }


    @Override
    public void onAdLoadError(PlacementLoader placement, int errorCode, String message) {
        // Receives the last load failure code and message, or a timeout message, from
        // PlacementLoader.notifyAllFailed.
        handlePlacementFailed(errorCode, message);
    }

    @Override
    public void onAdFailed(PlacementLoader placement, AdAdapter adapter, String errorMessage) {
        handleShowFailed(adapter, errorMessage);
    }

    @Override
    public void onAdLoaded(PlacementLoader placement, AdAdapter adapter) {
        // PlacementLoader sends onAdLoaded from onSkip.
        handleAdapterClicked(adapter);
    }

    @Override
    public void onAdVerified(PlacementLoader placement, AdAdapter adapter, boolean complete) {
        // Sent from onClosed; complete is passed through unchanged.
        handleAdapterCompleted(adapter, complete);
    }

    @Override
    public void onAdDuration(PlacementLoader placement, AdAdapter adapter, long duration) {
        handleAdapterLoadDuration(adapter, duration);
    }

    @Override
    public void onAdImpression(PlacementLoader placement, AdAdapter adapter, String type, int amount) {
        handleAdapterPaid(adapter, type, amount);
    }

    @Override
    public void onAdClicked(PlacementLoader placement, AdAdapter adapter) {
        handleAdapterShown(adapter);
    }

    @Override
    public void onAdOpened(PlacementLoader placement, AdAdapter adapter) {
        handleAdapterOpened(adapter);
    }

    @Override
    public void onAdClosed(PlacementLoader placement, AdAdapter adapter) {
        handlePlacementSuccess(adapter);
    }
}
