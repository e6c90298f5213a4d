package app.ui;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Finishes the activity unless it is already finishing or destroyed. */
    public static void closeActivity(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public static void recreate(Activity activity) {
        activity.recreate();
    }
}
