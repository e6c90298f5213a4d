/*
 * Immutable message grouping an event type, a name and an optional category, with unknown fields
 * kept by the Message base; Event holds one as eventPrev. equals, hashCode and toString cover the
 * same three fields in the same order. They call methods on type and name directly, so those two
 * must be non-null, while category may be null.
 */
package com.tapjoy.internal;

import support.EventGroupAdapter;
import app.support.Objects2;

public final class EventGroup extends Message {
    public static final EventGroupAdapter ADAPTER = new EventGroupAdapter();
    public final InfoType type;
    public final String name;
    public final String category;

    public EventGroup(InfoType type, String name, String category, ByteString2 unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.name = name;
        this.category = category;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EventGroup)) {
            return false;
        }
        EventGroup r = (EventGroup) o;
        if (unknownFields().equals(r.unknownFields()) && this.type.equals(r.type) && this.name.equals(r.name) && Objects2.equal(this.category, r.category)) {
            return true;
        }
        return false;
    }

    /**
     * Cached 37-based hash, with 0 meaning not yet computed. For an unknown-field hash u, type and
     * name hashes t and n, and no category, the result is ((u * 37 + t) * 37 + n) * 37.
     */
    public final int hashCode() {
        int result = this.hash;
        if (result != 0) {
            return result;
        }
        result = (unknownFields().hashCode() * 37) + this.type.hashCode();
        result = (result * 37) + this.name.hashCode();
        result = (result * 37) + (this.category != null ? this.category.hashCode() : 0);
        this.hash = result;
        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", type=");
        builder.append(this.type);
        builder.append(", name=");
        builder.append(this.name);
        if (this.category != null) {
            builder.append(", category=");
            builder.append(this.category);
        }
        return builder.replace(0, 2, "EventGroup{").append('}').toString();
    }
}
