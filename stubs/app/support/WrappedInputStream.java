// Stand-in for the Tapjoy SDK's wrapping input stream (not served by any registry).
package app.support;

import java.io.FilterInputStream;
import java.io.InputStream;

/** An input stream that passes reads through to the wrapped stream. */
public class WrappedInputStream extends FilterInputStream {

    public WrappedInputStream(InputStream in) {
        super(in);
    }
}
