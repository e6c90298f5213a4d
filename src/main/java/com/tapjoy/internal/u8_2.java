/*
 * Holds a byte string whose bytes stay in the data arrays of a Buffer2's segments instead of one
 * array. The constructor walks the buffer's first byteCount bytes, keeps each segment's array and
 * sets its shared flag. For segment i, g[i] holds the cumulative end offset and g[f.length + i]
 * the start position within its array. Byte reads and range comparisons find a segment by binary
 * search over the end offsets. Other operations (string forms, c(), toString) first flatten the
 * bytes into a contiguous p0_2 through e().
 */
package com.tapjoy.internal;

import app.support.Buffer2;
import app.support.Segment;
import app.support.Util;

import java.util.Arrays;

/**
 * An immutable sequence of bytes backed by multiple arrays. A directory tracks
 * the boundaries of the arrays: its first half holds the cumulative end offset
 * of each array, its second half the start position inside each array.
 */
public final class u8_2 extends p0_2 {
    public final transient byte[][] f;

    public final transient int[] g;

    public u8_2(Buffer2 buffer, int byteCount) {
        super(null);
        // byteCount must lie within the buffer's size.
        Util.checkOffsetAndCount(buffer.size, 0L, byteCount);

        // First pass: count the number of segments.
        int offset = 0;
        int segmentCount = 0;
        // The first pass only counts segments, so the arrays can be sized exactly; a zero-length
        // segment inside the range is an error.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                // empty segment
                throw new AssertionError("s.limit == s.pos");
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        // Second pass: collect the segments' arrays.
        this.f = new byte[segmentCount][];
        this.g = new int[segmentCount * 2];
        offset = 0;
        int segmentIndex = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            this.f[segmentIndex] = s.data;
            offset += s.limit - s.pos;
            // The last segment may hold more than byteCount bytes, so its end is clamped. For
            // example, segments of 8192 and 100 bytes with byteCount 8200 give end offsets {8192,
            // 8200}.
            if (offset > byteCount) {
                offset = byteCount;
            }
            this.g[segmentIndex] = offset;
            this.g[segmentIndex + f.length] = s.pos;
            // Sets the segment's shared flag, since this object now refers to its data array.
            s.shared = true;
            segmentIndex++;
        }
    }

    @Override
    public final byte a(int pos) {
        Util.checkOffsetAndCount(g[f.length - 1], pos, 1L);
        // Searching for pos + 1 finds the first segment whose end offset exceeds pos. With ends
        // {8192, 8200}, pos 8192 searches 8193, gets -2, and ~ makes it segment 1, at array index
        // 0 plus that segment's start.
        int segment = Arrays.binarySearch(g, 0, f.length, pos + 1);
        if (segment < 0) {
            segment = ~segment;
        }
        int segmentOffset = segment == 0 ? 0 : g[segment - 1];
        int[] directory = this.g;
        byte[][] segments = this.f;
        return segments[segment][pos - segmentOffset + directory[segments.length + segment]];
    }

    @Override
    public final String a() {
        return e().a();
    }

    @Override
    public final void a(Buffer2 buffer) {
        int s = 0;
        for (int i = 0, length = f.length; i < length; i++) {
            int pos = g[length + i];
            int limit = g[i];
            Segment segment = new Segment(f[i], pos, pos + limit - s);
            if (buffer.head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                // append after the current tail of the circular list
                Segment tail = buffer.head.prev;
                segment.prev = tail;
                segment.next = tail.next;
                tail.next.prev = segment;
                tail.next = segment;
            }
            s = limit;
        }
        buffer.size += s;
    }

    @Override
    public final boolean a(int offset, byte[] other, int otherOffset, int byteCount) {
        // Returns false instead of throwing when either range is out of bounds.
        if (offset < 0 || offset > b() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int segment = Arrays.binarySearch(g, 0, f.length, offset + 1);
        if (segment < 0) {
            segment = ~segment;
        }
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : g[segment - 1];
            int segmentLimit = g[segment];
            // The count reduces to segmentLimit - offset, so each pass compares only up to the
            // current segment's end before moving to the next.
            int sharedBytesInSegment = Math.min(byteCount, segmentLimit - segmentOffset + segmentOffset - offset);
            int dataOffset = offset - segmentOffset + g[f.length + segment];
            byte[] data = f[segment];
            for (int j = 0; j < sharedBytesInSegment; j++) {
                if (data[j + dataOffset] != other[j + otherOffset]) {
                    return false;
                }
            }
            offset += sharedBytesInSegment;
            otherOffset += sharedBytesInSegment;
            byteCount -= sharedBytesInSegment;
            segment++;
        }
        return true;
    }

    @Override
    public final int b() {
        // The length is the last cumulative end offset.
        return g[f.length - 1];
    }

    @Override
    public final p0_2 c() {
        return e().c();
    }

    @Override
    public final String d() {
        return e().d();
    }

    /**
     * Copies each segment's range, in order, into one new array sized to the total length.
     */
    public final p0_2 e() {
        int[] directory = this.g;
        byte[][] segments = this.f;
        byte[] result = new byte[directory[segments.length - 1]];
        int s = 0;
        for (int i = 0, length = segments.length; i < length; i++) {
            int pos = g[length + i];
            int limit = g[i];
            System.arraycopy(f[i], pos, result, s, limit - s);
            s = limit;
        }
        return new p0_2(result);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any p0_2 of equal length and walks this object's segments, asking the other side
        // to compare each chunk against the segment's array.
        if (o instanceof p0_2) {
            p0_2 that = (p0_2) o;
            if (that.b() != b()) {
                return false;
            }
            int byteCount = b();
            if (b() - byteCount < 0) {
                return false;
            }
            int segment = Arrays.binarySearch(g, 0, f.length, 1);
            if (segment < 0) {
                segment = ~segment;
            }
            int otherOffset = 0;
            int offset = 0;
            while (byteCount > 0) {
                int segmentOffset = segment == 0 ? 0 : g[segment - 1];
                int sharedBytesInSegment = Math.min(byteCount, g[segment] - segmentOffset + segmentOffset - offset);
                int dataOffset = offset - segmentOffset + g[f.length + segment];
                if (!that.a(otherOffset, f[segment], dataOffset, sharedBytesInSegment)) {
                    return false;
                }
                offset += sharedBytesInSegment;
                otherOffset += sharedBytesInSegment;
                byteCount -= sharedBytesInSegment;
                segment++;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the bytes across segments in order as 31 * result + byte, so the result depends
        // only on the byte sequence, not on how it is split. The value is cached in b, with 0
        // meaning not yet computed.
        int result = b;
        if (result != 0) {
            return result;
        }
        result = 1;
        int s = 0;
        for (int i = 0, length = f.length; i < length; i++) {
            byte[] segment = f[i];
            int pos = g[length + i];
            int limit = g[i];
            for (int j = pos, segmentLimit = limit - s + pos; j < segmentLimit; j++) {
                result = 31 * result + segment[j];
            }
            s = limit;
        }
        b = result;
        return result;
    }

    @Override
    public final String toString() {
        return e().toString();
    }
}
