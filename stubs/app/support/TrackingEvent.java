// Stand-in for the Tapjoy SDK's event builder (not served by any registry); called members only.
package app.support;

import com.tapjoy.internal.App;
import com.tapjoy.internal.Info;
import com.tapjoy.internal.User;
import com.tapjoy.internal.f2_2;
import com.tapjoy.internal.j2_2;

/** An event being filled in before it is recorded. */
public final class TrackingEvent {

    public String instanceId;

    public j2_2 type;

    public String name;

    public long time;

    public long systemTime;

    public long elapsedRealtime;

    public long duration;

    public int sessionSeq;

    public f2_2 eventPrev;

    public String metaBase;

    public String params;

    public Info info;

    public App app;

    public User user;

    /** Returns the finished event. */
    public TrackingEvent build() {
        return this;
    }
}
