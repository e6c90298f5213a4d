// Stand-in for a helper class of the Tapjoy SDK's internals (not served by any registry); called members only.
package app.support;

import com.tapjoy.internal.z5_2;

/** Small factory helpers. */
public final class Objects2 {

    private Objects2() {
    }

    /** Returns a new, empty attribute map. */
    public static z5_2 create() {
        return new z5_2();
    }
}
