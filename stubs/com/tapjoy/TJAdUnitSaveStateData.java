// Stand-in for the Tapjoy SDK's com.tapjoy.TJAdUnitSaveStateData (not served by any registry); called members only.
package com.tapjoy;

/** The video state an ad unit keeps across a pause. */
public class TJAdUnitSaveStateData {

    /** The video position in milliseconds. */
    public int seekTime;

    public boolean isVideoMuted;
}
