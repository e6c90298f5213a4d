// Stands in for the Open Measurement SDK's argument checks, which AppInitializer calls.
package support;

/**
 * Argument checks that throw with the caller's message.
 */
public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    /** Throws IllegalArgumentException with the message when the value is null. */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
