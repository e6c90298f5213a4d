/*
 * An Application that answers activity queries by delegating each one to an ActivityTracker
 * created in the constructor.
 */
package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.app.Application;

public class ActivityApplication extends Application implements ActivityProvider {

    private final ActivityTracker tracker;

    public ActivityApplication() {
        super();
        this.tracker = new ActivityTracker();
    }

    @Override
    public Activity getActivity() {
        return this.tracker.getActivity();
    }

    public final Activity getForegroundActivity() {
        return this.tracker.getForegroundActivity();
    }

    @Override
    public Activity getActivityContext() {
        return this.tracker.getActivityContext();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here, so the tracker only receives lifecycle callbacks from this point on.
        this.registerActivityLifecycleCallbacks(tracker);
    }

}
