/*
 * Callbacks for ad events of a placement; each receives the PlacementLoader and, except for load
 * errors, the AdAdapter involved.
 */
package com.welnedor.mediation.sdk.distribution;

public interface AdEventListener {

    void onAdClicked(PlacementLoader placementLoader, AdAdapter adapter);

    void onAdClosed(PlacementLoader placementLoader, AdAdapter adapter);

    /**
     * Load errors carry only a code and a message, with no adapter.
     */
    void onAdLoadError(PlacementLoader placementLoader, int errorCode, String errorMessage);

    void onAdOpened(PlacementLoader placementLoader, AdAdapter adapter);

    void onAdLoaded(PlacementLoader placementLoader, AdAdapter adapter);

    void onAdFailed(PlacementLoader placementLoader, AdAdapter adapter, String errorMessage);

    void onAdVerified(PlacementLoader placementLoader, AdAdapter adapter, boolean completed);

    void onAdDuration(PlacementLoader placementLoader, AdAdapter adapter, long currentTimeInSeconds);

    void onAdImpression(PlacementLoader placementLoader, AdAdapter adapter, String placement, int revenuePlatform);

}
