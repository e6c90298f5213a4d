/*
 * Base class for one ad placement. Subclasses supply the placement name, a once-only flag and the
 * actual `showAd` logic, and can call `postShowAd` to put the ad into a container.
 * `showWithFallback` is the main entry point. When the user is ad-free, or `AdConfigManager`
 * rejects the placement, it skips the ad but still runs `onAdShown` so the caller's flow
 * continues; otherwise it hands off to the subclass. Static helpers initialise the `AdLog` SDK,
 * report ad-free and SDK state, and show a remove-ads dialog when the config allows it.
 */
package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.ads.AdConfigManager;
import app.download.EventBus;

import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.mediation.sdk.distribution.ResultCallback;
import com.solvavan.supersound.App;

import v89.solvavan.supersound.R;

public abstract class AdSlot2 {
    public abstract String getPlacementName();

    /**
     * Returns at once for a null activity. `init()` runs before the config is queried. The dialog
     * is built inside a runnable passed to `EventBus.getHandler().post`, so `showRemoveAdsDialog`
     * checks again whether the activity is still usable.
     */
    public static void showRemoveAdsPrompt(final Activity activity) {
        if (activity == null) return;
        AdConfigManager.getInstance().init();
        if (AdConfigManager.getInstance().shouldShowRemoveAdDialog()) {
            EventBus.getHandler().post(() -> showRemoveAdsDialog(activity));
        }
    }

    /**
     * Passes `"ae_oversea"`, a null, two false flags and the caller's callback to `AdLog.init`,
     * then registers `App.instance` as the SDK's context provider.
     */
    public static void initAds(Application app, ResultCallback callback) {
        com.welnedor.mediation.sdk.distribution.AdLog.init(app, "ae_oversea", null, false, false, callback);
        com.welnedor.mediation.sdk.distribution.AdLog.setContextProvider(App.instance);
    }

    /**
     * Checked first in both `preloadAd` and `showWithFallback`, so an ad-free user never triggers
     * a load request or a show.
     */
    public static boolean isAdFree() {
        return App.instance.shouldSkipAds();
    }

    public static boolean isAdSdkReady() {
        return com.welnedor.mediation.sdk.distribution.AdLog.isInitialized();
    }

    // true if the placement has an already preloaded ad that can be shown
    public boolean isPlacementLoaded() {
        return com.welnedor.mediation.sdk.distribution.AdLog.isPlacementLoaded(getPlacementName());
    }

    public boolean isPlacementReady() {
        return com.welnedor.mediation.sdk.distribution.AdLog.isPlacementShown(getPlacementName());
    }

    /**
     * Three guards in order: ad-free, config rejection, already loaded. A load is requested only
     * when all pass, so repeated calls for a placement that is already loaded issue no new load.
     */
    public void preloadAd(Activity activity) {
        if (isAdFree()) return;
        if (!AdConfigManager.getInstance().shouldShowAd(getPlacementName()))
            return;
        if (!com.welnedor.mediation.sdk.distribution.AdLog.isPlacementLoaded(getPlacementName())) {
            com.welnedor.mediation.sdk.distribution.AdLog.loadPlacement(getPlacementName(), activity);
        }
    }

    /**
     * Consulted only when the config rejects the ad. A true result makes `showWithFallback` record
     * a view through `recordAdViewed`. Implementations may change state per call; `SimpleAdSlot`
     * returns true only on its first call.
     */
    protected abstract boolean shouldShowOnce();

    protected abstract void showAd(Activity activity,
                                   ViewGroup view,
                                   Runnable onAdShown,
                                   Runnable onAdCompleted);

    /**
     * Same as `showWithFallback` with no completion callback.
     */
    public void show(Activity activity,
                       ViewGroup view,
                       Runnable onAdShown) {
        showWithFallback(activity, view, onAdShown, null);
    }

    /**
     * `onAdShown` runs in every skip path so the caller never waits on an ad that will not come.
     * `onAdCompleted` is only forwarded to `showAd`. Example: ad-free user → `onAdShown` runs and
     * nothing is recorded; config rejects and `shouldShowOnce()` is true → `onAdShown` runs and
     * the view is recorded once.
     */
    public void showWithFallback(Activity activity,
                                 ViewGroup view,
                                 Runnable onAdShown,
                                 Runnable onAdCompleted) {
        String p = getPlacementName();
        if (isAdFree()) {
            if (onAdShown != null) {
                onAdShown.run();
            }
            return;
        }
        if (AdConfigManager.getInstance().shouldShowAd(p)) {
            showAd(activity, view, onAdShown, onAdCompleted);
        } else {
            if (onAdShown != null) {
                onAdShown.run();
            }
            if (shouldShowOnce()) {
                AdConfigManager.getInstance().recordAdViewed(p);
            }
        }
    }

    /**
     * Calls `AdLog.releasePlacement` for this placement; `SimpleAdSlot` calls it after an adapter
     * reports completion.
     */
    public void loadAd() {
        com.welnedor.mediation.sdk.distribution.AdLog.releasePlacement(getPlacementName());
    }

    /**
     * Display is deferred through the posted runnable. `showAdNow` re-checks `isDestroyed` because
     * the activity can be destroyed between posting and running.
     */
    protected void postShowAd(final Activity activity, final ViewGroup view) {
        EventBus.getHandler().post(() -> showAdNow(activity, view));
    }

    private void showAdNow(Activity activity, ViewGroup container) {
        if (activity.isDestroyed()) return;
        com.welnedor.mediation.sdk.distribution.AdLog.show(getPlacementName(), activity, container);
    }

    /**
     * Usable only when non-null, not destroyed and not finishing.
     */
    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Opens `ProfessionalActivity` with the source tag `"remove_ad_pop"`; the dialog and button
     * arguments are not used.
     */
    private static void onRemoveAdsClicked(Activity activity, DialogInterface dialog, int whichButton) {
        ProfessionalActivity.startFromContext(activity, "remove_ad_pop");
    }

    /**
     * If the given activity is no longer usable, falls back to `App.instance.getActivity()`. The
     * `instanceof` test also rejects null. `recordRemoveAdShown` runs only after a dialog has
     * actually been shown.
     */
    private static void showRemoveAdsDialog(Activity activity) {
        if (!isActivityAlive(activity)) {
            activity = App.instance.getActivity();
            if (!(activity instanceof Activity)) {
                return;
            }
            if (!isActivityAlive(activity)) {
                return;
            }
        }
        // The lambda needs an effectively final variable, and `activity` may have been reassigned
        // above.
        final Activity target = activity;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.remove_ads_tip)
                .setPositiveButton(R.string.professional_function_0, (dialog, whichButton) -> {
                    onRemoveAdsClicked(target, dialog, whichButton);
                })
                .show();
        AdConfigManager.getInstance().recordRemoveAdShown();
    }
}
