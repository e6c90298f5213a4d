// Stand-in for the Tapjoy SDK's copy of Okio's ByteString (not served by any registry); called members only.
package com.tapjoy.internal;

import app.support.Buffer2;
import app.support.Segment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** An immutable sequence of bytes. */
public class p0_2 {

    /** The adapter that reads and writes byte strings. */
    public static final Object d = new Object();

    /** The empty byte string. */
    public static final p0_2 e = new p0_2(new byte[0]);

    /** The bytes; null in subclasses that keep their own. */
    public final byte[] data;

    /** The cached hash code, 0 until computed. */
    public transient int b;

    public p0_2(byte[] data) {
        this.data = data;
    }

    /** Returns the byte at pos. */
    public byte a(int pos) {
        return data[pos];
    }

    /** Returns the bytes decoded as UTF-8. */
    public String a() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Appends these bytes to the buffer. */
    public void a(Buffer2 buffer) {
        buffer.append(new Segment(data, 0, data.length));
    }

    /** Returns true if byteCount bytes from offset equal those of other from otherOffset. */
    public boolean a(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > data.length - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        return Arrays.equals(data, offset, offset + byteCount, other, otherOffset, otherOffset + byteCount);
    }

    /** Returns the number of bytes. */
    public int b() {
        return data.length;
    }

    /** Returns this byte string with ASCII upper case letters in lower case. */
    public p0_2 c() {
        return new p0_2(a().toLowerCase(java.util.Locale.ROOT).getBytes(StandardCharsets.UTF_8));
    }

    /** Returns the bytes in lower case hexadecimal. */
    public String d() {
        StringBuilder hex = new StringBuilder();
        for (byte v : data) {
            hex.append(String.format("%02x", v));
        }
        return hex.toString();
    }
}
