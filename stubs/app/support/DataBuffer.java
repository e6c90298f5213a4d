// Stand-in for the Tapjoy SDK's copy of Okio's Buffer as its decoders use it (not served by any registry).
package app.support;

/** A buffer whose bytes can be copied out. */
public class DataBuffer extends Buffer2 {

    /** Returns a copy sharing the segments' bytes. */
    @Override
    public DataBuffer clone() {
        DataBuffer copy = new DataBuffer();
        if (head != null) {
            Segment s = head;
            do {
                s.shared = true;
                Segment c = new Segment(s.data, s.pos, s.limit);
                c.shared = true;
                copy.append(c);
                s = s.next;
            } while (s != head);
        }
        return copy;
    }

    /** Removes and returns all bytes. */
    public byte[] readByteArray() {
        byte[] result = new byte[(int) size];
        int at = 0;
        if (head != null) {
            Segment s = head;
            do {
                System.arraycopy(s.data, s.pos, result, at, s.limit - s.pos);
                at += s.limit - s.pos;
                s = s.next;
            } while (s != head);
        }
        head = null;
        size = 0;
        return result;
    }
}
