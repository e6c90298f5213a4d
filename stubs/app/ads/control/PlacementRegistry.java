// Stand-in for the Tapjoy SDK's placement registry (not served by any registry); called members only.
package app.ads.control;

import android.content.Context;

import com.tapjoy.TJPlacement;

/** Creates and keeps the SDK's placements. */
public final class PlacementRegistry {

    private PlacementRegistry() {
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
