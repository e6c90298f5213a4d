/*
 * Holds one immutable event record: a fixed set of fields plus the unknown fields kept by the
 * Message base, with ADAPTER as the serializer handed to that base. The constructor only stores
 * its arguments, while equals, hashCode and toString each walk the same 25 fields in the same
 * order. type, name, time and values are treated as required, since equals and hashCode call
 * methods on them without null checks. Every other field may be null; it is left out of toString
 * and hashed as 0. A new field has to be added to the constructor and to all three methods, or
 * equality and hashing drift apart.
 */
package com.tapjoy.internal;

import support.EventAdapter;
import app.support.Objects2;

import java.util.List;

public final class Event extends Message {
    /**
     * Shared by every Event and passed to the Message base by the constructor.
     */
    public static final EventAdapter ADAPTER = new EventAdapter();
    public final Long duration;
    public final Long elapsedRealtime;
    public final Integer sessionSeq;
    public final Integer eventSeq;
    /**
     * eventPrev nests an EventGroup, so its part of equality and hashing comes from EventGroup's
     * own methods.
     */
    public final EventGroup eventPrev;
    public final String exception;
    public final Long firstTime;
    public final Long lastTime;
    public final Integer count;
    public final String instanceId;
    public final String metaBase;
    public final String param1;
    public final String param2;
    public final Purchase purchase;
    public final String dimensions;
    public final Long time;
    public final InfoType type;
    public final String name;
    public final String category;
    public final Info info;
    public final App app;
    public final User user;
    public final Meta meta;
    public final List values;
    public final Long systemTime;

    /**
     * Arguments are stored as given with no validation, so a caller that leaves type, name, time
     * or values null gets an object whose equals and hashCode throw NullPointerException.
     */
    public Event(InfoType type, String name, Long time, Long systemTime,
                 String instanceId,
                 Long elapsedRealtime, Long duration,
                 Info info,
                 App app,
                 User user,
                 Integer sessionSeq, Integer eventSeq, EventGroup eventPrev,
                 Purchase purchase,
                 String exception,
                 String metaBase,
                 Meta meta,
                 String category, String param1, String param2,
                 MutableList values,
                 String dimensions,
                 Integer count, Long firstTime, Long lastTime,
                 ByteString2 unknownFields) {
        // The base is given the shared adapter and unknownFields; equals and hashCode start from
        // unknownFields() on both sides.
        super(ADAPTER, unknownFields);
        this.type = type;
        this.name = name;
        this.time = time;
        this.systemTime = systemTime;
        this.instanceId = instanceId;
        this.elapsedRealtime = elapsedRealtime;
        this.duration = duration;
        this.info = info;
        this.app = app;
        this.user = user;
        this.sessionSeq = sessionSeq;
        this.eventSeq = eventSeq;
        this.eventPrev = eventPrev;
        this.purchase = purchase;
        this.exception = exception;
        this.metaBase = metaBase;
        this.meta = meta;
        this.category = category;
        this.param1 = param1;
        this.param2 = param2;
        // values is the only argument not stored as given: it passes through
        // Objects2.immutableList with the label "values", and the stored result is then
        // dereferenced without checks by equals, hashCode and toString.
        this.values = Objects2.immutableList("values", values);
        this.dimensions = dimensions;
        this.count = count;
        this.firstTime = firstTime;
        this.lastTime = lastTime;
    }

    /**
     * Because Event is final, the instanceof test admits only Events, which keeps the check
     * symmetric. The conjunction stops at the first mismatch, starting with unknown fields. type,
     * name, time and values call their own equals, so they must be non-null on this side; the rest
     * go through Objects2.equal.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        Event r = (Event) o;
        if (unknownFields().equals(r.unknownFields()) && this.type.equals(r.type) && this.name.equals(r.name) && this.time.equals(r.time) && Objects2.equal(this.systemTime, r.systemTime) && Objects2.equal(this.instanceId, r.instanceId) && Objects2.equal(this.elapsedRealtime, r.elapsedRealtime) && Objects2.equal(this.duration, r.duration) && Objects2.equal(this.info, r.info) && Objects2.equal(this.app, r.app) && Objects2.equal(this.user, r.user) && Objects2.equal(this.sessionSeq, r.sessionSeq) && Objects2.equal(this.eventSeq, r.eventSeq) && Objects2.equal(this.eventPrev, r.eventPrev) && Objects2.equal(this.purchase, r.purchase) && Objects2.equal(this.exception, r.exception) && Objects2.equal(this.metaBase, r.metaBase) && Objects2.equal(this.meta, r.meta) && Objects2.equal(this.category, r.category) && Objects2.equal(this.param1, r.param1) && Objects2.equal(this.param2, r.param2) && this.values.equals(r.values) && Objects2.equal(this.dimensions, r.dimensions) && Objects2.equal(this.count, r.count) && Objects2.equal(this.firstTime, r.firstTime) && Objects2.equal(this.lastTime, r.lastTime)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a 37-based polynomial over the unknown fields and then the 25 fields in equals order,
     * and caches it in the inherited hash field. For example, if unknownFields hashes to 2 and
     * type to 5, the first step gives 2 * 37 + 5 = 79. Each later step multiplies by 37 and adds
     * the next field's hash, or 0 for null, wrapping silently on int overflow.
     */
    public final int hashCode() {
        int result = this.hash;
        // 0 means not yet computed, so an Event whose hash really is 0 recomputes it on every
        // call.
        if (result != 0) {
            return result;
        }
        result = (unknownFields().hashCode() * 37) + this.type.hashCode();
        result = (result * 37) + this.name.hashCode();
        result = (result * 37) + this.time.hashCode();
        result = (result * 37) + (this.systemTime != null ? this.systemTime.hashCode() : 0);
        result = (result * 37) + (this.instanceId != null ? this.instanceId.hashCode() : 0);
        result = (result * 37) + (this.elapsedRealtime != null ? this.elapsedRealtime.hashCode() : 0);
        result = (result * 37) + (this.duration != null ? this.duration.hashCode() : 0);
        result = (result * 37) + (this.info != null ? this.info.hashCode() : 0);
        result = (result * 37) + (this.app != null ? this.app.hashCode() : 0);
        result = (result * 37) + (this.user != null ? this.user.hashCode() : 0);
        result = (result * 37) + (this.sessionSeq != null ? this.sessionSeq.hashCode() : 0);
        result = (result * 37) + (this.eventSeq != null ? this.eventSeq.hashCode() : 0);
        result = (result * 37) + (this.eventPrev != null ? this.eventPrev.hashCode() : 0);
        result = (result * 37) + (this.purchase != null ? this.purchase.hashCode() : 0);
        result = (result * 37) + (this.exception != null ? this.exception.hashCode() : 0);
        result = (result * 37) + (this.metaBase != null ? this.metaBase.hashCode() : 0);
        result = (result * 37) + (this.meta != null ? this.meta.hashCode() : 0);
        result = (result * 37) + (this.category != null ? this.category.hashCode() : 0);
        result = (result * 37) + (this.param1 != null ? this.param1.hashCode() : 0);
        result = (result * 37) + (this.param2 != null ? this.param2.hashCode() : 0);
        result = (result * 37) + this.values.hashCode();
        result = (result * 37) + (this.dimensions != null ? this.dimensions.hashCode() : 0);
        result = (result * 37) + (this.count != null ? this.count.hashCode() : 0);
        result = (result * 37) + (this.firstTime != null ? this.firstTime.hashCode() : 0);
        result = (result * 37) + (this.lastTime != null ? this.lastTime.hashCode() : 0);
        this.hash = result;
        return result;
    }

    /**
     * Every part is written with a leading ", ", and the first two characters are then replaced by
     * "Event{", so no separator logic is needed. type, name and time always print, even as "null";
     * other fields print only when non-null, and values only when non-empty. For example, type
     * APP, name open and time 5 with nothing else give Event{type=APP, name=open, time=5}.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", type=");
        builder.append(this.type);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", time=");
        builder.append(this.time);
        if (this.systemTime != null) {
            builder.append(", systemTime=");
            builder.append(this.systemTime);
        }
        if (this.instanceId != null) {
            builder.append(", instanceId=");
            builder.append(this.instanceId);
        }
        if (this.elapsedRealtime != null) {
            builder.append(", elapsedRealtime=");
            builder.append(this.elapsedRealtime);
        }
        if (this.duration != null) {
            builder.append(", duration=");
            builder.append(this.duration);
        }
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
        if (this.sessionSeq != null) {
            // sessionSeq prints under the label xxx_session_seq, and param1 and param2 below print
            // under p1 and p2.
            builder.append(", xxx_session_seq=");
            builder.append(this.sessionSeq);
        }
        if (this.eventSeq != null) {
            builder.append(", eventSeq=");
            builder.append(this.eventSeq);
        }
        if (this.eventPrev != null) {
            builder.append(", eventPrev=");
            builder.append(this.eventPrev);
        }
        if (this.purchase != null) {
            builder.append(", purchase=");
            builder.append(this.purchase);
        }
        if (this.exception != null) {
            builder.append(", exception=");
            builder.append(this.exception);
        }
        if (this.metaBase != null) {
            builder.append(", metaBase=");
            builder.append(this.metaBase);
        }
        if (this.meta != null) {
            builder.append(", meta=");
            builder.append(this.meta);
        }
        if (this.category != null) {
            builder.append(", category=");
            builder.append(this.category);
        }
        if (this.param1 != null) {
            builder.append(", p1=");
            builder.append(this.param1);
        }
        if (this.param2 != null) {
            builder.append(", p2=");
            builder.append(this.param2);
        }
        if (!this.values.isEmpty()) {
            builder.append(", values=");
            builder.append(this.values);
        }
        if (this.dimensions != null) {
            builder.append(", dimensions=");
            builder.append(this.dimensions);
        }
        if (this.count != null) {
            builder.append(", count=");
            builder.append(this.count);
        }
        if (this.firstTime != null) {
            builder.append(", firstTime=");
            builder.append(this.firstTime);
        }
        if (this.lastTime != null) {
            builder.append(", lastTime=");
            builder.append(this.lastTime);
        }
        return builder.replace(0, 2, "Event{").append('}').toString();
    }
}
