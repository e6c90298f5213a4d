// Stand-in for the list helpers of the Tapjoy SDK's copy of Wire's Internal (not served by any registry).
package app.support;

import com.tapjoy.internal.MutableList;

import java.util.AbstractList;

/** Makes the lists decoders fill. */
public final class ListFactory {

    private ListFactory() {
    }

    /** Returns a new, empty list. */
    public static AbstractList newMutableList() {
        return new MutableList();
    }
}
