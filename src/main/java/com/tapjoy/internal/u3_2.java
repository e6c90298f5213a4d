/*
 * Read-only list over its own ArrayList copy of the given items; AbstractList's unoverridden
 * mutators throw UnsupportedOperationException.
 */
package com.tapjoy.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

public final class u3_2 extends AbstractList implements RandomAccess, Serializable {
    public final ArrayList a;

    public u3_2(List items) {
        this.a = new ArrayList(items);
    }

    @Override
    public final Object get(int index) {
        return a.get(index);
    }

    @Override
    public final int size() {
        return a.size();
    }

    @Override
    public final Object[] toArray() {
        return a.toArray();
    }
}
