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
}
