// Stand-in for the Tapjoy SDK's Meta message (not served by any registry).
package com.tapjoy.internal;

/** Message for an event's metadata. */
public final class Meta {
}
