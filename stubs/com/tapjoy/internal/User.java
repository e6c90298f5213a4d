// Stand-in for the Tapjoy SDK's User message (not served by any registry).
package com.tapjoy.internal;

/** Message for the user info part of an event. */
public final class User {
}
