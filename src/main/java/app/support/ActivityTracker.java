/*
 * Tracks Android activities for code that needs one. track records an activity as current through
 * a weak reference and adds it to a synchronized set built over a WeakHashMap. getCurrentActivity
 * prefers the current activity and, once that has been collected, falls back to the set.
 */
package app.support;

import android.app.Activity;
import android.app.Application;

import com.tapjoy.internal.zd;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ActivityTracker {
    public static int startedCount;
    public static Application application;
    public static final RefHolder currentActivityRef = new RefHolder();
    public static final Set activities = Collections.synchronizedSet(new zd(new WeakHashMap()));
    public static final RefHolder resumedRef = new RefHolder();
    /** The tracker that the SDK's entry points hand their activity to. */
    public static final ActivityTracker instance = new ActivityTracker() {};

    /** Makes the activity the tracked current one. */
    public void track(Activity activity) {
        // The weak reference lets the activity be garbage-collected; get() then returns null,
        // which getCurrentActivity handles.
        currentActivityRef.ref = new WeakReference(activity);
        activities.add(activity);
    }

    public static Activity getCurrentActivity() {
        Reference ref = currentActivityRef.ref;
        Activity activity = (Activity) (ref != null ? ref.get() : null);
        if (activity != null) {
            return activity;
        } else {
            Set tracked = activities;
            // Iterating a synchronized set requires holding its lock. The result is whichever
            // activity the iterator yields first, or null when the set is empty.
            synchronized(tracked) {
                return tracked.iterator().hasNext() ? (Activity)tracked.iterator().next() : null;
            }
        }
    }
}
