// Stand-in for a helper class of the Tapjoy SDK's internals (not served by any registry); called members only.
package app.support;

import com.tapjoy.internal.z5_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Small factory helpers. */
public final class Objects2 {

    private Objects2() {
    }

    /** Returns a new, empty attribute map. */
    public static z5_2 create() {
        return new z5_2();
    }

    /** Returns an unmodifiable copy of the list; a null list is an error naming it. */
    public static List immutableList(String name, List list) {
        if (list == null) {
            throw new NullPointerException(name + " == null");
        }
        return Collections.unmodifiableList(new ArrayList(list));
    }

    /** Returns true if both are null or a equals b. */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Throws for the named values that are null. */
    public static void reportMissing(Object a, String nameA, Object b, String nameB) {
        StringBuilder missing = new StringBuilder();
        if (a == null) {
            missing.append(' ').append(nameA);
        }
        if (b == null) {
            missing.append(' ').append(nameB);
        }
        throw new IllegalStateException("Missing required values:" + missing);
    }
}
