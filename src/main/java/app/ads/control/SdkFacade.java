/*
 * Static entry points into the SDK that read shared state from Globals.cache. They check
 * initialization, send named requests, report the key and version, track the current activity and
 * create placement wrappers.
 */
package app.ads.control;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.TJPlacement;
import com.tapjoy.TapjoyErrorMessage;

import app.support.ActivityTracker;
import app.support.Globals;

import java.util.Hashtable;

public final class SdkFacade {

    public static boolean isEnabled() {
        return Globals.cache.initialized;
    }

    /**
     * The method is synchronized on the class, so only one thread calls the request manager at a
     * time; the manager's result is returned unchanged.
     */
    public static synchronized boolean sendRequest(Context context, String requestName, Hashtable<String, ?> params,
            RequestCallback listener) {
        return Globals.cache.requestManager.request(context, requestName, params, listener);
    }

    @Deprecated
    public static String getSdkKey() {
        String value = null;
        // Dereferencing Globals.cache first makes a null cache fail with a NullPointerException
        // before the lookup runs.
        Globals.cache.getClass();
        value = com.tapjoy.f_2.H();
        return value;
    }

    public static String getSdkVersion() {
        String value = null;
        Globals.cache.getClass();
        value = "13.2.1";
        return value;
    }

    public static void setActivity(Activity activity) {
        Globals.cache.getClass();
        if (activity != null) {
            ActivityTracker.instance.track(activity);
            return;
        } else {
            // A null activity is not tracked: an integration error is logged instead, and the
            // activity tracker is left untouched.
            com.tapjoy.g_2.d("TapjoyAPI", 
            		new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.INTEGRATION_ERROR, "Cannot set activity to NULL"));
            return;
        }
    }    

    public static TJPlacement getPlacement(String placementName, PlacementListener adapter) {
        Globals.cache.getClass();
        synchronized (PlacementRegistry.lock) {
            // Under the registry lock, each call wraps whatever the registry returns in a new
            // TJPlacement, passing empty strings and false flags.
            com.tapjoy.c_2 realPlacement = PlacementRegistry.obtainPlacement(placementName, "", "", false, false);
            return new TJPlacement(realPlacement, adapter);
        }
    }
}
