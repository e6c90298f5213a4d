// Stand-in for the Tapjoy SDK's App message (not served by any registry).
package com.tapjoy.internal;

/** Message for the app info part of an event. */
public final class App {
}
