// Stand-in for the Tapjoy SDK's copy of Okio's Segment (not served by any registry); called members only.
package app.support;

/** A slice of a byte array in a buffer's circular list of segments. */
public final class Segment {

    public final byte[] data;

    public int pos;

    public int limit;

    /** True if another buffer or byte string refers to data too. */
    public boolean shared;

    public Segment next;

    public Segment prev;

    public Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }
}
