// Stand-in for the Tapjoy SDK's copy of Wire's ProtoReader (not served by any registry); called members only.
package app.support;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads protobuf values from a stream. */
public class FieldReader {

    private final InputStream in;

    public FieldReader(InputStream in) {
        this.in = in;
    }

    /** Reads a varint of up to 32 bits. */
    public int readVarint32() throws IOException {
        int result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            if (shift < 32) {
                result |= (b & 0x7f) << shift;
            }
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("Malformed varint");
    }
}
