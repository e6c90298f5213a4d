/*
 * Immutable message bundling optional info, app and user records plus the unknown fields held by
 * the Message base. Any of the three fields may be null: equals compares them through
 * Objects2.equal, hashCode counts null as 0, and toString leaves it out.
 */
package com.tapjoy.internal;

import support.InfoSetAdapter;
import app.support.Objects2;

public final class InfoSet extends Message {
    public static final InfoSetAdapter ADAPTER = new InfoSetAdapter();
    public final Info info;
    public final App app;
    public final User user;

    public InfoSet(Info info, App app, User user, ByteString2 unknownFields) {
        super(ADAPTER, unknownFields);
        this.info = info;
        this.app = app;
        this.user = user;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InfoSet)) {
            return false;
        }
        InfoSet r = (InfoSet) o;
        if (unknownFields().equals(r.unknownFields()) && Objects2.equal(this.info, r.info) && Objects2.equal(this.app, r.app) && Objects2.equal(this.user, r.user)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same cached 37-based scheme as the other messages; a computed value of 0 is never
     * kept and is rebuilt on each call.
     */
    public final int hashCode() {
        int result = this.hash;
        if (result != 0) {
            return result;
        }
        result = (unknownFields().hashCode() * 37) + (this.info != null ? this.info.hashCode() : 0);
        result = (result * 37) + (this.app != null ? this.app.hashCode() : 0);
        result = (result * 37) + (this.user != null ? this.user.hashCode() : 0);
        this.hash = result;
        return result;
    }

    /**
     * With all three fields null the builder is empty; StringBuilder.replace accepts a start of 0
     * on an empty buffer, so the output is InfoSet{}.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.info != null) {
            builder.append(", info=");
            builder.append(this.info);
        }
        if (this.app != null) {
            builder.append(", app=");
            builder.append(this.app);
        }
        if (this.user != null) {
            builder.append(", user=");
            builder.append(this.user);
        }
        return builder.replace(0, 2, "InfoSet{").append('}').toString();
    }
}
