/*
 * Static helpers for asking the device what it can run: whether some activity takes an intent, and
 * whether a package is installed.
 */
package util;

import android.content.Context;
import android.content.Intent;

import app.media.MediaUtils;

public final class AppUtils {

    private AppUtils() {
    }

    /** True when some installed activity can take the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return MediaUtils.isPackageInstalled(packageName);
    }
}
