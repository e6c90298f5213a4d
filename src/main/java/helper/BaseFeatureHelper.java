package helper;

import android.app.Activity;

/**
 * Base of an optional feature that can be offered to the user, such as the in-app review flow:
 * whether it can run here, and a way to start it on an activity.
 */
public abstract class BaseFeatureHelper {

    public abstract boolean isEnabled();

    /**
     * Starts the feature on the activity; true when it was started.
     */
    public abstract boolean requestReview(Activity activity);
}
