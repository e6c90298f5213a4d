// Stand-in for Mintegral's obfuscated com.mbridge.msdk.videocommon.a (its template info holder; not served by any registry).
package com.mbridge.msdk.videocommon;

/** Holds template info. */
public final class a_2 {

    private a_2() {
    }

    /** The info of a preloaded template. */
    public static class a_3 {
    }
}
