// Stands in for the Open Measurement SDK's clock, which AdSession's state timestamps use.
package utils;

/**
 * The monotonic clock in nanoseconds.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long nanoTime() {
        return System.nanoTime();
    }
}
