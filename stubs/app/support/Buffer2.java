// Stand-in for the Tapjoy SDK's copy of Okio's Buffer (not served by any registry); called members only.
package app.support;

import com.tapjoy.internal.p0_2;

import java.io.IOException;
import java.io.OutputStream;

/** A buffer of bytes kept as a circular list of segments. */
public class Buffer2 extends OutputStream {

    /** The first segment, or null when empty. */
    public Segment head;

    /** The number of bytes held. */
    public long size;

    /** Appends the segment after the last one. */
    public void append(Segment segment) {
        if (head == null) {
            segment.prev = segment;
            segment.next = segment;
            head = segment;
        } else {
            Segment tail = head.prev;
            segment.prev = tail;
            segment.next = head;
            tail.next = segment;
            head.prev = segment;
        }
        size += segment.limit - segment.pos;
    }

    /** Appends the bytes. */
    public void write(p0_2 bytes) throws IOException {
        bytes.a(this);
    }

    /** Appends one byte. */
    @Override
    public void write(int b) {
        append(new Segment(new byte[] {(byte) b}, 0, 1));
    }
}
