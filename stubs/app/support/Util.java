// Stand-in for the Tapjoy SDK's copy of Okio's Util (not served by any registry); called members only.
package app.support;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Checks shared by the byte strings and buffers. */
public final class Util {

    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private Util() {
    }

    /** Throws if offset and byteCount don't lie within size. */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }
}
