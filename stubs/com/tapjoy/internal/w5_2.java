// Stand-in for the Tapjoy SDK's w5_2, its copy of Wire's Message (as com.tapjoy.internal.Message); called members only.
package com.tapjoy.internal;

import app.support.ProtoAdapter;

/** A protobuf message with its adapter and the fields it didn't know. */
public abstract class w5_2 {

    /** The cached hash code, 0 until computed. */
    public transient int b;

    private final ProtoAdapter adapter;

    private final p0_2 unknownFields;

    protected w5_2(ProtoAdapter adapter, p0_2 unknownFields) {
        this.adapter = adapter;
        this.unknownFields = unknownFields;
    }

    /** Returns the bytes of the fields this message didn't know. */
    public final p0_2 a() {
        return unknownFields;
    }
}
