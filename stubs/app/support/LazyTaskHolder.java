// Stand-in for the Tapjoy SDK's base of lazily requested placements (not served by any registry); called members only.
package app.support;

import android.content.Context;

import com.tapjoy.TJPlacement;

import app.ads.control.PlacementListener;

/** Requests one placement on demand. */
public abstract class LazyTaskHolder<T> {

    /** Whether the request should wait for the network; the stand-in always says yes. */
    public boolean isOffline() {
        return true;
    }

    /** Returns the placement's id. */
    public abstract String placementId(T argument);

    /** Creates the placement. */
    public abstract TJPlacement createPlacement(Context context, PlacementListener listener, T argument);
}
