// Stand-in for the Tapjoy SDK's queue interface behind app.support.DiskQueue (not served by any registry); called members only.
package app.support;

/** A queue of entries addressed by position. */
public interface QueueBackend {

    boolean isEmpty();

    int size();

    /** Removes the first count entries. */
    void remove(int count);

    Object get(int index);
}
