// Stand-in for the Tapjoy SDK's ad-unit debug event log (not served by any registry); called members only.
package app.support;

/** Logs ad-unit events when debugging is on. */
public class DebugFlags {

    /** True when debugging is on. */
    public static boolean enabled;

    /** Logs the event; the stand-in logs nothing. */
    public void a(String event, Object data) {
    }
}
