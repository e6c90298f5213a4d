// Stand-in for the Tapjoy SDK's default flags (not served by any registry); called members only.
package app.support;

/** Default flags. */
public final class Defaults {

    /** The default flags. */
    public static int flags;

    private Defaults() {
    }
}
