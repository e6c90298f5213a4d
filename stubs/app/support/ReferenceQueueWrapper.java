// Stand-in for the Tapjoy SDK's reference queue used by app.support.WeakValueMap (not served by any registry).
package app.support;

import java.lang.ref.ReferenceQueue;

/** A reference queue of keyed weak references. */
public class ReferenceQueueWrapper extends ReferenceQueue {

    /** Returns the next cleared reference, or null when there is none. */
    public FileAdapter pollRef() {
        return (FileAdapter) poll();
    }
}
