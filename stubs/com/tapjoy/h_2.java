// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.h (an ad unit's load task; not served by any registry).
package com.tapjoy;

import android.content.Context;

/** Loads a placement's content into an ad unit; the stand-in loads nothing. */
public class h_2 implements Runnable {

    public final a_2 adUnit;

    public h_2(a_2 adUnit, Context context, TJPlacementData data, boolean prerendering) {
        this.adUnit = adUnit;
    }

    @Override
    public void run() {
    }
}
