/*
 * Immutable message holding one list of elements plus the unknown fields from the Message base,
 * serialized through a shared MessageSerializer. The elements pass through Objects2.immutableList
 * and are then used without checks by equals, hashCode and toString, so the stored list must be
 * non-null.
 */
package com.tapjoy.internal;

import app.support.MessageSerializer;
import app.support.Objects2;

import java.util.AbstractList;
import java.util.List;

public final class StringList extends Message {
    public static final MessageSerializer ADAPTER = new MessageSerializer();
    public final List elements;


    public StringList(AbstractList elements, ByteString2 unknownFields) {
        super(ADAPTER, unknownFields);
        this.elements = Objects2.immutableList("elements", elements);
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof StringList)) {
            return false;
        }
        StringList r = (StringList) o;
        if (unknownFields().equals(r.unknownFields()) && this.elements.equals(r.elements)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int result = this.hash;
        if (result != 0) {
            return result;
        }
        result = (unknownFields().hashCode() * 37) + this.elements.hashCode();
        this.hash = result;
        return result;
    }

    /**
     * An empty list prints as StringList{}, since replace on an empty builder just inserts the
     * prefix; otherwise the output is StringList{elements=[...]}.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (!this.elements.isEmpty()) {
            builder.append(", elements=");
            builder.append(this.elements);
        }
        return builder.replace(0, 2, "StringList{").append('}').toString();
    }
}
