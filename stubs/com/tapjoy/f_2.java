// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.f (its connection settings, TapjoyConnectCore; not served by any registry); called members only.
package com.tapjoy;

/** The SDK's connection settings. */
public final class f_2 {

    private f_2() {
    }

    /** Returns the SDK key. */
    public static String H() {
        return null;
    }

    /** Returns true if the device is on a metered network. */
    public static boolean N() {
        return false;
    }

    /** Returns the base URL of the SDK's hosted content. */
    public static String y() {
        return "https://ws.tapjoyads.com/";
    }

    /** Returns the domain of the SDK's placements. */
    public static String E() {
        return null;
    }

    /** Returns the URL of the SDK's ad server. */
    public static String D() {
        return null;
    }
}
