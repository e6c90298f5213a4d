// Stand-in for the Tapjoy SDK's Purchase message (not served by any registry).
package com.tapjoy.internal;

/** Message for an event's purchase data. */
public final class Purchase {
}
