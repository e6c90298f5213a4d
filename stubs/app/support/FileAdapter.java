// Stand-in for the Tapjoy SDK's keyed weak reference used by app.support.WeakValueMap (not served by any registry).
package app.support;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** A weak reference to a value that remembers the value's key. */
public class FileAdapter extends WeakReference {

    /** The key the value is stored under. */
    public final Object key;

    public FileAdapter(Object key, Object value, ReferenceQueue queue) {
        super(value, queue);
        this.key = key;
    }
}
