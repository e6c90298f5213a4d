// Stand-in for the Tapjoy SDK's Info message (not served by any registry).
package com.tapjoy.internal;

/** Message for the device info part of an event. */
public final class Info {
}
