// Stand-in for the Tapjoy SDK's com.tapjoy.TJPlacementData (not served by any registry); called members only.
package com.tapjoy;

/** The data of a placement's content request. */
public class TJPlacementData {

    private String placementName;

    private boolean prerenderingRequested;

    public String getPlacementName() {
        return placementName;
    }

    public boolean isPrerenderingRequested() {
        return prerenderingRequested;
    }
}
