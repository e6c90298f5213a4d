// Stand-in for the Tapjoy SDK's k9_2, a message of one repeated string (as com.tapjoy.internal.StringList).
package com.tapjoy.internal;

import app.support.MessageSerializer;

import java.util.List;

/** Message wrapping a list of strings. */
public final class k9_2 {

    public static final MessageSerializer d = new MessageSerializer();

    // elements
    public final List c;

    private final p0_2 unknownFields;

    public k9_2(List elements, p0_2 unknownFields) {
        this.c = elements;
        this.unknownFields = unknownFields;
    }

    /** Returns the bytes of the fields this message didn't know. */
    public final p0_2 a() {
        return unknownFields;
    }
}
