// Stand-in for the Tapjoy SDK's event store (not served by any registry); called members only.
package app.support;

import com.tapjoy.internal.a4_2;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/** Keeps the info events carry and the usage totals. */
public class EventStore {

    /** Identifies this app instance in events. */
    public static final String INSTANCE_ID = UUID.randomUUID().toString();

    /** The usage totals. */
    public final Usage usage = new Usage();

    /** The current session. */
    public final Current current = new Current();

    private final a4_2 infoSet = new a4_2();

    /** Returns the info, app and user parts of new events. */
    public a4_2 getInfoSet() {
        return infoSet;
    }

    /** Records a session of the duration that ended at time. */
    public void recordDuration(long time, long duration) {
    }

    /** The usage totals. */
    public static final class Usage {

        /** The total session time in milliseconds. */
        public final AtomicLong total = new AtomicLong();
    }

    /** The current session. */
    public static final class Current {

        /** The total session time when it was last updated. */
        public long duration;
    }
}
