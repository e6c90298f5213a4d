/*
 * Placement for the fixed "AppLaunch" id, created through PlacementRegistry. It counts as offline
 * only when the superclass reports offline and NetworkMonitor is either missing or not online.
 * Example: superclass offline with the monitor online gives false.
 */
package app.support;

import android.content.Context;

import com.tapjoy.TJPlacement;

import app.ads.control.PlacementListener;
import app.ads.control.PlacementRegistry;

public final class AppLaunchPlacement extends LazyTaskHolder<Void> {
    @Override
    public boolean isOffline() {
        if (!super.isOffline()) {
            return false;
        }
        NetworkMonitor holder = NetworkMonitor.instance;
        boolean online = holder != null && holder.isOnline();
        return !online;
    }

    @Override
    public String placementId(Void unused) {
        return "AppLaunch";
    }

    @Override
    public TJPlacement createPlacement(Context context, PlacementListener listener, Void unused) {
        return PlacementRegistry.newPlacement(context, "AppLaunch", true, listener);
    }
}
