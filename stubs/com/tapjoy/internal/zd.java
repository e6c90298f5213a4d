// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.internal.zd (a set backed by a map, not served by any registry).
package com.tapjoy.internal;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/** A set whose elements are the keys of the given map. */
public class zd extends AbstractSet {

    private final Map map;

    public zd(Map map) {
        this.map = map;
    }

    @Override
    public boolean add(Object element) {
        return map.put(element, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object element) {
        return map.remove(element) != null;
    }

    @Override
    public boolean contains(Object element) {
        return map.containsKey(element);
    }

    @Override
    public Iterator iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
