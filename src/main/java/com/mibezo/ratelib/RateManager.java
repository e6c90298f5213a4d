/*
 * Process-wide singleton that decides when to launch the rating screen and keeps rating state in
 * preferences through PrefsUtils. showRateDialog and forceShowRateDialog store the vending flag,
 * feedback version and completion Runnable. RateDialogActivity later uses them through
 * recordFeedback, getMarketPackage and notifyRatingChanged, so one of the two must run first.
 * shouldShowRate throttles the dialog by the feedback count and by a recent store click. showInApp
 * tracks a separate one-time in-app review through ls_in_app_shown_time.
 */
package com.mibezo.ratelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import helper.BaseFeatureHelper;
import prefs.PrefsUtils;

public class RateManager {
    private RateCallback listener;
    private boolean useVending;
    private int feedbackVersion;
    private Runnable onDone;

    public interface RateCallback {
        void onRatingChanged(int version, boolean useVending, float rating);
    }

    private RateManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final RateManager INSTANCE = new RateManager();
    }

    public static RateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean shouldShowRate(Context ctx) {
        // The "rate_show" flag is read but not enforced here
        PrefsUtils.get(ctx.getApplicationContext(), "rate_show", true);

        int version = 0;
        long curTime = System.currentTimeMillis();
        // The feedback throttle applies only when the stored version equals the current one, so a
        // new version can show the dialog at once. The interval depends on the count: 0 gives
        // none, 1 gives 7 days and 2 or more give 30 days. For example, two feedbacks with the
        // last three weeks ago still return false.
        if (feedbackVersion == PrefsUtils.get(ctx, "rate_feedback_version", version)) {
            int count = PrefsUtils.get(ctx, "rate_feedback_count", 0);
            long interval = count == 0 ? 0 : count == 1 ? 604800000L : 2592000000L;
            if ((curTime - PrefsUtils.get(ctx, "rate_feedback_time", 0L)) < interval)
                return false;
        }

        // A store click within the last 48 hours (172800000 ms) also suppresses the dialog.
        if (PrefsUtils.get(ctx, "rate_clicked", false)
                && (curTime - PrefsUtils.get(ctx, "rate_time_last", 0L) < 172800000L)) {
            return false;
        }

        // Passing both checks clears rate_clicked, so the 48-hour hold counts once per store
        // click.
        PrefsUtils.put(ctx, "rate_clicked", false);
        return true;
    }

    /**
     * Stores the current feedbackVersion, the time and an incremented count for shouldShowRate,
     * then runs the onDone Runnable from the last show call, if any.
     */
    void recordFeedback(Context ctx) {
        ctx = ctx.getApplicationContext();
        PrefsUtils.put(ctx, "rate_feedback_version", feedbackVersion);
        PrefsUtils.put(ctx, "rate_feedback_time", System.currentTimeMillis());
        int count = PrefsUtils.get(ctx, "rate_feedback_count", 0);
        PrefsUtils.put(ctx, "rate_feedback_count", count + 1);

        if (onDone != null)
            onDone.run();
    }

    /**
     * Returns the vending package only when the last show call passed useVending true, and null
     * otherwise.
     */
    String getMarketPackage() {
        return useVending ? "com.android.vending" : null;
    }

    public boolean isRateEnabled(Context ctx) {

        if (ctx == null)
            return false;
        Boolean enabled = PrefsUtils.get(ctx.getApplicationContext(), "rate_show", true);
        return true;
    }

    public boolean hasInAppShown(Context ctx) {
        if (ctx == null)
            return false;
        Boolean enabled = PrefsUtils.get(ctx.getApplicationContext(), "rate_show", true);

        // True once showInApp has stored a successful in-app review time.
        return PrefsUtils.get(ctx.getApplicationContext(), "ls_in_app_shown_time", 0L) != 0;
    }

    /**
     * Returns true and sets rate_show to false when rate_timestamp is nonzero and more than 10
     * seconds old, as after a store jump from the dialog; the zero written by showRateDialog gives
     * false.
     */
    public boolean clearExpiredRate(Context ctx) {
        Long timestamp = PrefsUtils.get(ctx.getApplicationContext(), "rate_timestamp", 0L);
        if (timestamp != 0 && System.currentTimeMillis() - timestamp > 10000L) {
            PrefsUtils.get(ctx.getApplicationContext(), "rate_clicked", false);
            PrefsUtils.put(ctx.getApplicationContext(), "rate_show", false);
            return true;
        }
        return false;
    }

    /**
     * Forwards the star count as a float, together with the version and vending flag from the last
     * show call.
     */
    void notifyRatingChanged(float rating) {
        if (listener != null)
            listener.onRatingChanged(feedbackVersion, useVending, rating);
    }

    public void setRateCallback(RateCallback listener) {
        this.listener = listener;
    }

    /**
     * The fields are set before the check, so recordFeedback and the dialog see this call's values
     * even when it returns false.
     */
    public boolean showRateDialog(Activity activity, boolean useVending, Runnable onDone, int version) {
        this.useVending = useVending;
        this.feedbackVersion = version;
        this.onDone = onDone;

        // Resetting rate_timestamp keeps clearExpiredRate from reacting to an earlier store jump.
        PrefsUtils.put(activity.getApplicationContext(), "rate_timestamp", 0L);

        if (shouldShowRate(activity.getApplicationContext())) {
            Intent intent = new Intent(activity, RateDialogActivity.class);
            activity.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Asks for an in-app review at most once: any nonzero ls_in_app_shown_time stops it. The time
     * is stored only when requestReview reports success, so a failed request or a disabled helper
     * can be tried again.
     */
    public boolean showInApp(Activity activity, BaseFeatureHelper helper) {
        if (PrefsUtils.get(activity.getApplicationContext(), "ls_in_app_shown_time", 0L) != 0)
            return false;

        if (helper != null && helper.isEnabled()) {
            boolean shown = helper.requestReview(activity);
            if (shown) {
                PrefsUtils.put(activity.getApplicationContext(), "ls_in_app_shown_time", System.currentTimeMillis());
            }

            return shown;
        }

        return false;
    }

    /**
     * Skips shouldShowRate and resets the feedback count to 0, so the next throttle check applies
     * no feedback interval.
     */
    public void forceShowRateDialog(Activity activity, boolean useVending, Runnable onDone, int version) {
        this.useVending = useVending;
        this.feedbackVersion = version;
        this.onDone = onDone;

        Intent intent = new Intent(activity, RateDialogActivity.class);
        activity.startActivity(intent);
        PrefsUtils.put(activity.getApplicationContext(), "rate_feedback_count", 0);
    }
}
