// Stand-in for the Tapjoy SDK's exception helper (not served by any registry); called members only.
package app.support;

/** Rethrows checked exceptions unchecked. */
public final class Exceptions {

    private Exceptions() {
    }

    /** Throws the exception, wrapped when it is checked. */
    public static void propagate(Throwable thrown) {
        if (thrown instanceof RuntimeException) {
            throw (RuntimeException) thrown;
        }
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        throw new RuntimeException(thrown);
    }

    /** Same as {@link #propagate(Throwable)}. */
    public static void rethrow(Throwable thrown) {
        propagate(thrown);
    }
}
