// Stand-in for the Tapjoy SDK's string helper that app.support.DeviceIds applies to ids (not served by any registry);
// called members only. The stand-in passes the id through unchanged.
package app.support;

/** Normalizes ids read from storage or settings. */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    /** Returns the id unchanged. */
    public static String decode(String id) {
        return id;
    }
}
