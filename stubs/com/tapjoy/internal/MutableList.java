// Stand-in for the Tapjoy SDK's copy of Wire's MutableOnWriteList (not served by any registry).
package com.tapjoy.internal;

import java.util.ArrayList;

/** A list a decoder fills before its message takes an immutable copy. */
public final class MutableList<E> extends ArrayList<E> {
}
