// Stands in for Mintegral's Logger; only error and info, which RewardRequest and the reward adapter call.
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

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
