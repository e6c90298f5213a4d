// Stand-in for the Tapjoy SDK's network monitor (not served by any registry); called members only.
package app.support;

/** Tells whether the device is online. */
public class NetworkMonitor {

    /** The running monitor, or null before the SDK starts one. */
    public static NetworkMonitor instance;

    /** Whether the device is online; the stand-in says no. */
    public boolean isOnline() {
        return false;
    }
}
