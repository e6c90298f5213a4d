// Stand-in for the Tapjoy SDK's exception helper (not served by any registry); called members only.
package app.support;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Rethrows checked exceptions as unchecked ones. */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** Throws the exception wrapped in an unchecked one. */
    public static void propagate(IOException e) {
        throw new UncheckedIOException(e);
    }
}
