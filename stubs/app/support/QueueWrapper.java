// Stand-in for the Tapjoy SDK's in-memory queue (not served by any registry); called members only.
package app.support;

import java.util.List;

/** A queue kept in a list. */
public class QueueWrapper implements QueueBackend {

    private final List list;

    public QueueWrapper(List list) {
        this.list = list;
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void remove(int count) {
        list.subList(0, Math.min(count, list.size())).clear();
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }
}
