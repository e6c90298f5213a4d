// Stand-in for the Tapjoy SDK's copy of Wire's Message (not served by any registry); called members only.
package com.tapjoy.internal;

/** A protobuf message with its adapter and the fields it didn't know. */
public abstract class Message {

    /** The cached hash code, 0 until computed. */
    public transient int hash;

    private final Object adapter;

    private final ByteString2 unknownFields;

    protected Message(Object adapter, ByteString2 unknownFields) {
        this.adapter = adapter;
        this.unknownFields = unknownFields;
    }

    /** Returns the bytes of the fields this message didn't know. */
    public final ByteString2 unknownFields() {
        return unknownFields;
    }
}
