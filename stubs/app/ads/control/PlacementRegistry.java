// Stand-in for the Tapjoy SDK's placement registry (not served by any registry); called members only.
package app.ads.control;

import android.content.Context;

import com.tapjoy.TJPlacement;
import com.tapjoy.c_2;

/** Creates and keeps the SDK's placements. */
public final class PlacementRegistry {

    /** Held while a placement is obtained and wrapped. */
    public static final Object lock = new Object();

    private PlacementRegistry() {
    }

    /** Returns the SDK's own placement of that name; the stand-in's does nothing. */
    public static c_2 obtainPlacement(String name, String mediationAgent, String mediationId, boolean limited, boolean contentCard) {
        return new c_2();
    }

    /** Creates a placement; the stand-in's placement does nothing. */
    public static TJPlacement newPlacement(Context context, String name, boolean cached, PlacementListener listener) {
        return new TJPlacement();
    }

    /** Returns true if an ad unit may be pre-rendered now; the stand-in allows none. */
    public static boolean canPrerender() {
        return false;
    }

    /** Records that a pre-render started. */
    public static void onPrerenderStarted() {
    }
}
