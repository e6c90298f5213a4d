// Stand-in for the Tapjoy SDK's f2_2, the link to the previous event (as com.tapjoy.internal.EventGroup).
package com.tapjoy.internal;

/** The type, name and category of the event before this one. */
public final class f2_2 {

    public final j2_2 type;

    public final String name;

    public final String category;

    public f2_2(j2_2 type, String name, String category, p0_2 unknownFields) {
        this.type = type;
        this.name = name;
        this.category = category;
    }
}
