// Stand-in for the Tapjoy SDK's a4_2, the info, app and user of events (as com.tapjoy.internal.InfoSet).
package com.tapjoy.internal;

/** The info, app and user parts every event carries. */
public final class a4_2 {

    // info
    public Info c;

    // app
    public App d;

    // user
    public User e;
}
