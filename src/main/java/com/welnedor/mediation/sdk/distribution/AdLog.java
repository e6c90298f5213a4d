/*
 * Static entry point of the SDK. Placement methods forward to the AdManager singleton by placement
 * id, and log methods write to the Android log under the tag mads. The base URL and cache file
 * name go straight into ConfigLoader's static fields, so they apply only to code that reads those
 * fields afterwards.
 */
package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Locale;

import events.PlacementCallback;

public class AdLog {
    /**
     * On by default. It gates only logDebug and logInfo; errors and warnings are written
     * regardless.
     */
    private static boolean debugEnabled = true;

    public static void logDebug(String str, Object... objArr) {
        if (debugEnabled) {
            // Formats with the default locale, unlike the error and warning methods, which use
            // Locale.US.
            Log.d("mads", String.format(str, objArr));
        }
    }

    public static void logError(String str, Object... objArr) {
        Log.e("mads", String.format(Locale.US, str, objArr));
    }

    public static void logErrorWithThrowable(Throwable th, String str, Object... objArr) {
        Log.e("mads", String.format(Locale.US, str, objArr), th);
    }

    /**
     * Until init has parsed a configuration the manager holds no placements, so this and the other
     * pid lookups answer false.
     */
    public static boolean hasPlacement(String pid) {
        return AdManager.getInstance().hasPlacement(pid);
    }

    public static void logInfo(String str, Object... objArr) {
        if (debugEnabled) {
            Log.i("mads", String.format(str, objArr));
        }
    }

    /**
     * Returns at once and reports through resultCallback. A call after a successful init reports
     * success straight away.
     */
    public static void init(Context context, String position, String variant, boolean useCache, boolean downloadDirectly, ResultCallback resultCallback) {
        AdManager.getInstance().init(context, position, variant, useCache, downloadDirectly, resultCallback);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isInitialized() {
        return AdManager.getInstance().isInitialized();
    }

    public static boolean isPlacementLoaded(String pid) {
        return AdManager.getInstance().isPlacementLoaded(pid);
    }

    public static boolean isPlacementShown(String pid) {
        return AdManager.getInstance().isPlacementShown(pid);
    }

    public static boolean loadPlacement(String pid, Context context) {
        return AdManager.getInstance().loadPlacement(pid, context);
    }

    public static boolean loadPlacementWithTimeout(String pid, Context context, float timeoutSecond) {
        return AdManager.getInstance().loadPlacementWithTimeout(pid, context, timeoutSecond);
    }

    /**
     * Resets the placement's loader; an unknown pid is ignored without a warning.
     */
    public static void releasePlacement(String pid) {
        AdManager.getInstance().releasePlacement(pid);
    }

    public static void setLogCallback(PlacementCallback placementCallback) {
        AdManager.getInstance().setLogCallback(placementCallback);
    }

    /**
     * Has no effect until the placement exists after init. An unknown pid only logs a warning, and
     * the listener is dropped.
     */
    public static void setEventListener(String pid, DefaultPlacementListener defaultPlacementListener) {
        AdManager.getInstance().setPlacementCallback(pid, defaultPlacementListener);
    }

    public static void setChannelId(String pid, int channelId) {
        AdManager.getInstance().setChannelId(pid, channelId);
    }

    public static void setBaseUrl(String str) {
        // ApiConstants.adApiUrl appends a path to this value once, when that interface is first
        // initialized; a later call does not change it.
        ConfigLoader.sourceUrl = str;
    }

    public static void setCacheFileName(String fileName) {
        ConfigLoader.cacheFileName = fileName;
    }

    public static void setContextProvider(ActivityProvider activityProvider) {
        // The provider supplies the foreground activity that showPlacement checks before showing
        // an interstitial.
        AdManager.getInstance().setContextProvider(activityProvider);
    }

    public static void setDebug(boolean z) {
        debugEnabled = z;
    }

    public static void show(String pid, Activity activity, ViewGroup viewGroup) {
        // Shows the ad only when it has loaded.
        showWithFlag(pid, activity, viewGroup, false);
    }

    public static void showWithFlag(String pid, Activity activity, ViewGroup viewGroup, boolean ignoreLoadStatus) {
        AdManager.getInstance().showPlacement(pid, activity, viewGroup, ignoreLoadStatus);
    }

    public static void logWarning(String str, Object... objArr) {
        Log.w("mads", String.format(Locale.US, str, objArr));
    }

    public static void logWarningWithThrowable(Throwable th, String str, Object... objArr) {
        Log.w("mads", String.format(Locale.US, str, objArr), th);
    }
}
