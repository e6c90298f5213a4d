// Stand-in for the Tapjoy SDK's com.tapjoy.TJPlacement (not served by any registry); only what the first commit's code calls.
package com.tapjoy;

import app.ads.control.PlacementListener;

/** A Tapjoy placement; the SDK's request and show logic is not part of this build. */
public class TJPlacement {

    public TJPlacement() {
    }

    /** Wraps the SDK's own placement, reporting to the listener. */
    public TJPlacement(c_2 placement, PlacementListener listener) {
    }
}
