// Stand-in for the Tapjoy SDK's debug logger (not served by any registry); called members only.
package app.support;

import android.util.Log;

/** Writes the SDK's debug lines. */
public final class Logger {

    private Logger() {
    }

    /** Logs a debug line. */
    public static void logDebug(String message) {
        Log.d("Tapjoy", message);
    }
}
