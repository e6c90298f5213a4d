// Stand-in for the Tapjoy SDK's clock (not served by any registry); called members only.
package app.support;

/** The clock events are stamped with. */
public final class Clock {

    /** True when events take the monotonic time. */
    public static boolean useMonotonic;

    private Clock() {
    }

    /** Returns the monotonic time in milliseconds. */
    public static long monotonicTime() {
        return System.nanoTime() / 1_000_000L;
    }
}
