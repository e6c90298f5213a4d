// Stand-in for the Tapjoy SDK's configuration constants (not served by any registry); called members only.
package app.support;

/** Configuration constants. */
public final class Config {

    /** The SDK's mode. */
    public static int mode;

    private Config() {
    }
}
