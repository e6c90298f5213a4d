// Stand-in for the Tapjoy SDK's loader of its internals (not served by any registry); called members only.
package app.support;

/** Makes sure the SDK's internals are loaded. */
public final class SdkBootstrap {

    private SdkBootstrap() {
    }

    /** Loads the SDK's internals; the stand-in has none to load. */
    public static void ensureLoaded() {
    }
}
