// Stand-in for the Tapjoy SDK's copy of Wire's ProtoReader (not served by any registry); called members only.
package app.support;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads protobuf values from a stream. */
public class FieldReader {

    private final InputStream in;

    /** The wire encoding of the field nextTag() returned. */
    public int fieldEncoding;

    /** Reads the bytes of length-delimited values. */
    public final Source source;

    public FieldReader(InputStream in) {
        this.in = in;
        this.source = new Source(in);
    }

    /** Reads a varint of up to 32 bits. */
    public int readVarint32() throws IOException {
        return readVarint32(in.read());
    }

    private int readVarint32(int first) throws IOException {
        int result = 0;
        int b = first;
        for (int shift = 0; shift < 64; shift += 7) {
            if (b < 0) {
                throw new EOFException();
            }
            if (shift < 32) {
                result |= (b & 0x7f) << shift;
            }
            if ((b & 0x80) == 0) {
                return result;
            }
            b = in.read();
        }
        throw new IOException("Malformed varint");
    }

    /** Starts reading a message; returns the token endMessage takes. */
    public long beginMessage() {
        return 0;
    }

    /** Ends reading the message beginMessage started. */
    public void endMessage(long token) {
    }

    /** Returns the next field's tag, or -1 at the end of the stream. */
    public int nextTag() throws IOException {
        int first = in.read();
        if (first < 0) {
            return -1;
        }
        int key = readVarint32(first);
        fieldEncoding = key & 7;
        return key >>> 3;
    }

    /** Reads the length of a length-delimited value. */
    public long readLengthPrefix() throws IOException {
        return readVarint32();
    }

    /** The stream as a source of strings. */
    public static final class Source {

        private final InputStream in;

        Source(InputStream in) {
            this.in = in;
        }

        /** Reads byteCount bytes as UTF-8. */
        public String readUtf8(long byteCount) throws IOException {
            byte[] bytes = in.readNBytes((int) byteCount);
            if (bytes.length < byteCount) {
                throw new EOFException();
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
