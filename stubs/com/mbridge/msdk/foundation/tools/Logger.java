// Stands in for Mintegral's Logger; only error, which RewardRequest calls.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/**
 * Writes to Logcat.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
