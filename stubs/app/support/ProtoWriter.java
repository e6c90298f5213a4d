// Stand-in for the Tapjoy SDK's copy of Wire's ProtoWriter (not served by any registry); called members only.
package app.support;

import java.io.IOException;
import java.io.OutputStream;

/** Writes protobuf values to a stream. */
public class ProtoWriter {

    private final OutputStream out;

    /** The buffer written to, or null when writing to a plain stream. */
    public final Buffer2 sink;

    public ProtoWriter(OutputStream out) {
        this.out = out;
        this.sink = null;
    }

    public ProtoWriter(Buffer2 sink) {
        this.out = sink;
        this.sink = sink;
    }

    /** Returns the number of bytes the value takes as a varint. */
    public static int varint32Size(int value) {
        if ((value & (0xffffffff << 7)) == 0) return 1;
        if ((value & (0xffffffff << 14)) == 0) return 2;
        if ((value & (0xffffffff << 21)) == 0) return 3;
        if ((value & (0xffffffff << 28)) == 0) return 4;
        return 5;
    }

    /** Writes the value as an unsigned varint. */
    public void writeVarint32(int value) throws IOException {
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    /** Writes a negative value as a ten-byte varint of its 64-bit sign extension. */
    public void writeSignExtended(int value) throws IOException {
        long v = value;
        while ((v & ~0x7fL) != 0) {
            out.write((int) ((v & 0x7f) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }

    /** Writes the bytes as they are. */
    public void writeBytes(byte[] bytes) throws IOException {
        out.write(bytes);
    }
}
