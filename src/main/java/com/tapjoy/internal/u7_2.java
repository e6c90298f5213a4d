/*
 * Immutable message with an id, a received value and an optional clicked value, plus unknown
 * fields kept by the superclass alongside the shared adapter f. Equality and hashing cover all
 * four parts, and the hash is cached; toString prints the fields as Push{...}.
 */
package com.tapjoy.internal;

import app.support.Buffer2;
import app.support.Objects2;
import app.support.ProtoAdapter;
import app.support.ProtoMessageBuilder;
import app.support.ProtoWriter;

import java.io.IOException;

public final class u7_2 extends w5_2 {

    public static final ProtoAdapter f = new ProtoAdapter();

    // id
    public final String c;

    // received
    public final Long d;

    // clicked
    public final Long e;

    public u7_2(String id, Long received, Long clicked, p0_2 unknownFields) {
        super(f, unknownFields);
        this.c = id;
        this.d = received;
        this.e = clicked;
    }

    /**
     * Returns a builder holding only the unknown fields. When there are any, it creates the buffer
     * and writer if they are missing, then writes the fields to the writer's sink. An IOException
     * there becomes an AssertionError.
     */
    public final ProtoMessageBuilder b() {
        ProtoMessageBuilder buf = new ProtoMessageBuilder();
        p0_2 u = a();
        if (u.b() > 0) {
            if (buf.writer == null) {
                buf.buffer = new Buffer2();
                buf.writer = new ProtoWriter(buf.buffer);
            }
            try {
                buf.writer.sink.write(u);
            } catch (IOException e) {
                throw new AssertionError();
            }
        }
        return buf;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof u7_2) {
            u7_2 that = (u7_2) other;
            // c and d are compared directly and must be non-null; e may be null.
            return a().equals(that.a())
                    && c.equals(that.c)
                    && d.equals(that.d)
                    && Objects2.equal(e, that.e);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The hash is cached in b, with 0 meaning not yet computed, so a hash that comes out as 0
        // is recomputed on each call.
        int result = b;
        if (result == 0) {
            result = a().hashCode();
            result = result * 37 + c.hashCode();
            result = result * 37 + d.hashCode();
            result = result * 37 + (e != null ? e.hashCode() : 0);
            b = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(", id=");
        buf.append(c);
        buf.append(", received=");
        buf.append(d);
        if (e != null) {
            buf.append(", clicked=");
            buf.append(e);
        }
        // Each field is written with a leading ", ", so replacing the first two characters turns
        // ", id=x" into "Push{id=x".
        buf.replace(0, 2, "Push{");
        buf.append('}');
        return buf.toString();
    }
}
