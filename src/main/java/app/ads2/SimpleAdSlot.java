/*
 * Ad slot with a fixed placement name. If an ad is already loaded, it is shown at once through
 * `postShowAd`. Otherwise the caller continues immediately, and outside Google Play builds a load
 * is started; the listener then shows the ad once the load succeeds.
 */
package app.ads2;

import android.app.Activity;
import android.view.ViewGroup;

import app.ads.AdConfigManager;

import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.solvavan.supersound.App;

public class SimpleAdSlot extends AdSlot2 {
    private final String placementName;
    /**
     * True until `shouldShowOnce()` is first called.
     */
    private boolean shouldShowOnce;

    public SimpleAdSlot(String name) {
        placementName = name;
        shouldShowOnce = true;
    }

    @Override
    public String getPlacementName() {
        return placementName;
    }

    /**
     * Returns true on the first call per instance only, so `AdSlot2` records a skipped view
     * through `recordAdViewed` at most once per slot.
     */
    @Override
    protected boolean shouldShowOnce() {
        if (shouldShowOnce) {
            shouldShowOnce = false;
            return true;
        }
        return false;
    }

    @Override
    protected final void showAd(final Activity activity, final ViewGroup view, final Runnable onAdShown, final Runnable onAdCompleted) {
        // With no activity there is nothing to show in, so the caller continues without an ad.
        if (activity == null) {
            if (onAdShown != null) {
                onAdShown.run();
            }
            return;
        }

        final boolean loaded = AdLog.isPlacementLoaded(getPlacementName());
        // No listener is set on Google Play builds when nothing is loaded; in that case no load is
        // started either.
        if (loaded || !App.instance.isGooglePlay()) {
            AdLog.setEventListener(getPlacementName(), new DefaultPlacementListener() {
                @Override
                public void handleShowFailed(AdAdapter adapter, String error) {
                    super.handleShowFailed(adapter, error);
                    // The `loaded` guard matters: when nothing was loaded, `onAdShown` has already
                    // run before the load began and must not run twice.
                    if (onAdShown != null && loaded) {
                        onAdShown.run();
                    }
                }

                @Override
                public void handleAdapterShown(AdAdapter adapter) {
                    AdConfigManager.getInstance().recordAdShown(getPlacementName());
                    if (onAdShown != null && loaded) {
                        onAdShown.run();
                    }
                    if (onAdCompleted != null && loaded) {
                        onAdCompleted.run();
                    }
                }

                @Override
                public void handleAdapterCompleted(AdAdapter adapter, boolean passed) {
                    // After completion the placement is released and the remove-ads prompt may
                    // follow.
                    loadAd();
                    showRemoveAdsPrompt(activity);
                }

                @Override
                public void handlePlacementSuccess(AdAdapter adapter) {
                    // Only non-Google-Play builds reach this path by loading on demand, so only
                    // they show the ad as soon as the load succeeds.
                    if (!App.instance.isGooglePlay()) {
                        postShowAd(activity, view);
                    }
                }
            });
        }
        if (loaded) {
            // prefer to show immediately
            postShowAd(activity, view);
        } else {
            if (onAdShown != null) {
                onAdShown.run();
            }
            if (!App.instance.isGooglePlay()) {
                AdLog.loadPlacement(getPlacementName(), activity);
            }
        }
    }
}
