// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.g (its logger, TapjoyLog; not served by any registry); called members only.
package com.tapjoy;

import android.util.Log;

/** Writes the SDK's log lines. */
public final class g_2 {

    private g_2() {
    }

    /** Logs an error. */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /** Logs a warning. */
    public static void i(String tag, String message) {
        Log.w(tag, message);
    }

    /** Logs an info line. */
    public static void f(String tag, String message) {
        Log.i(tag, message);
    }

    /** Logs a debug line. */
    public static void c(String tag, String message) {
        Log.d(tag, message);
    }

    /** Logs an error message. */
    public static void d(String tag, TapjoyErrorMessage message) {
        Log.e(tag, String.valueOf(message));
    }
}
