/*
 * Map whose values are wrapped in FileAdapter references tied to a shared queue, stored per key in
 * a HashMap. Each operation first expunges references the queue has delivered, then works on the
 * HashMap and unwraps values with get(). entrySet, values, equals, hashCode and toString throw
 * UnsupportedOperationException after expunging.
 */
package app.support;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// Holds its values through references; entries whose reference was enqueued are dropped on access.
public final class WeakValueMap<K, V> extends AbstractMap<K, V> {
    public final HashMap<Object, Object> map = new HashMap<>();
    public final ReferenceQueueWrapper queue = new ReferenceQueueWrapper();

    public final void expungeStaleEntries() {
        FileAdapter entry;
        while ((entry = queue.pollRef()) != null) map.remove(entry.key, entry);
    }

    @Override
    public final void clear() {
        map.clear();
        // Pending references are drained because their entries are already gone.
        while (queue.pollRef() != null) {}
    }

    @Override
    public final boolean containsKey(Object key) {
        expungeStaleEntries();
        return map.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        expungeStaleEntries();

        Iterator<Object> it = map.values().iterator();
        while (it.hasNext()) {
            FileAdapter valueRef = (FileAdapter) it.next();
            // value must be non-null, since equals is called on it; cleared references give null
            // and never match.
            if (value.equals(valueRef.get())) {
                return true;
            }

        }
        return false;
    }

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean equals(Object o) {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public final V get(Object key) {
        expungeStaleEntries();

        FileAdapter valueRef = (FileAdapter) map.get(key);
        if (valueRef != null) {
            // Returns null both when the key is absent and when its value has been cleared.
            return (V) valueRef.get();
        } else {
            return null;
        }
    }

    @Override
    public final int hashCode() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();

    }

    @Override
    public final Set<K> keySet() {
        expungeStaleEntries();
        // A live view of the HashMap's keys, including keys whose references have not yet come off
        // the queue.
        return (Set<K>) map.keySet();
    }

    @Override
    public final V put(K key, V value) {
        V result;
        expungeStaleEntries();

        // Returns the previous value, or null if there was none or it had already been cleared.
        FileAdapter valueRef = (FileAdapter) map.put(key, new FileAdapter(key, value, queue));
        if (valueRef != null) {
            result = (V) valueRef.get();
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public final V remove(Object key) {
        expungeStaleEntries();

        FileAdapter valueRef = (FileAdapter) map.remove(key);
        if (valueRef != null) {
            return (V) valueRef.get();
        } else {
            return null;
        }
    }

    @Override
    public final int size() {
        expungeStaleEntries();
        return map.size();
    }

    @Override
    public final String toString() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }

    @Override
    public final Collection<V> values() {
        expungeStaleEntries();
        throw new UnsupportedOperationException();
    }
}
