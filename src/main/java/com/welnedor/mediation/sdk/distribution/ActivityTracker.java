package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the application's activities through their lifecycle callbacks (ActivityApplication
 * registers it in onCreate). Activities are held weakly, so the tracker never keeps one alive.
 * <ul>
 * <li>getActivity(): the resumed activity, or null while none is resumed;</li>
 * <li>getForegroundActivity(): the started (visible) activity, or null once it has stopped, so
 * it is already set when the process comes to the foreground (ON_START);</li>
 * <li>getActivityContext(): the latest activity that is not destroyed, also while the app is in
 * the background.</li>
 * </ul>
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private volatile WeakReference<Activity> resumedRef;
    private volatile WeakReference<Activity> startedRef;
    private volatile WeakReference<Activity> latestRef;

    private static Activity get(WeakReference<Activity> ref) {
        return ref == null ? null : ref.get();
    }

    public Activity getActivity() {
        return get(resumedRef);
    }

    public Activity getForegroundActivity() {
        return get(startedRef);
    }

    public Activity getActivityContext() {
        return get(latestRef);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        latestRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedRef = new WeakReference<>(activity);
        latestRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedRef = new WeakReference<>(activity);
        startedRef = new WeakReference<>(activity);
        latestRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Another activity may already have resumed; only the tracked one is cleared.
        if (get(resumedRef) == activity) {
            resumedRef = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (get(startedRef) == activity) {
            startedRef = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (get(resumedRef) == activity) {
            resumedRef = null;
        }
        if (get(startedRef) == activity) {
            startedRef = null;
        }
        if (get(latestRef) == activity) {
            latestRef = null;
        }
    }
}
