// Stand-in for Mintegral's obfuscated com.mbridge.msdk.foundation.tools.aa, its logger (as Logger); called members only.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/** Writes to Logcat. */
public final class aa_2 {

    private aa_2() {
    }

    /** Logs an info line. */
    public static void b(String tag, String message) {
        Log.i(tag, message);
    }
}
