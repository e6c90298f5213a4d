package utils;

import android.content.Context;

/**
 * Identity of the app as the mediation server knows it.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The app id used in server paths: the package name, as in the app's other server calls
     * (AppUpdater's init URL ends with the package name too).
     */
    public static String getId(Context context) {
        return context.getPackageName();
    }
}
