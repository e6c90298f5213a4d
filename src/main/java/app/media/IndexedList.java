/*
 * Keeps items in an append-only list and maps integer keys to list positions, so get and indexOf
 * resolve a key with one map lookup while keyOf searches the map for the key that owns a position.
 */
package app.media;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexedList<T> {

    // index map: key(reality index)-> value(array index)
    private HashMap<Integer, Integer> indexMap;
    private ArrayList<T> items;
    /**
     * Next list position handed out by put; it equals the number of items appended so far.
     */
    private int count = 0;

    public IndexedList(int capacity) {
        indexMap = new HashMap<>(capacity);
        items = new ArrayList<>(capacity);
    }

    public T get(int index) {
        Integer arrayIndex = indexMap.get(index);
        if (arrayIndex == null) {
            return null;
        } else {
            return items.get(arrayIndex);
        }
    }

    public int indexOf(int index) {
        Integer arrayIndex = indexMap.get(index);
        if (arrayIndex == null) {
            return -1;
        } else {
            return arrayIndex;
        }
    }

    /**
     * Returns -1 when no key points at this position, e.g. the slot of an item whose key was later
     * put again.
     */
    public int keyOf(int index) {
        for (int key : indexMap.keySet()) {
            if (indexOf(key) == index) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Putting an existing key again moves it to the new slot; the old item stays in the list and
     * is still counted by size.
     */
    public void put(int index, T item) {
        indexMap.put(index, count);
        boolean result = items.add(item);
        if (result) {
            count++;
        } else {
            indexMap.remove(index);
        }
    }

    public int size() {
        return count;
    }

}
