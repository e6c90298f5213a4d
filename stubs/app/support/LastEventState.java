// Stand-in for the Tapjoy SDK's record of the last event (not served by any registry); called members only.
package app.support;

import com.tapjoy.internal.j2_2;
import com.tapjoy.internal.p0_2;

/** The type, name and category of the last recorded event. */
public final class LastEventState {

    public j2_2 type;

    public String name;

    public String category;

    /** Returns the extra bytes kept with the link to this event. */
    public p0_2 extras() {
        return p0_2.e;
    }
}
