// Stand-in for the Adjust attribution SDK 4.x (com.adjust.sdk:adjust-android), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. It keeps the config it is
// started with and drops sessions and events (each is logged to Logcat, tag "Adjust"); nothing is sent.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "started for " + adjustConfig.getAppToken() + " (" + adjustConfig.getEnvironment() + "); nothing is sent");
    }

    public static void onResume() {
        Log.d(TAG, "session resumed, dropped");
    }

    public static void onPause() {
        Log.d(TAG, "session paused, dropped");
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        Log.d(TAG, "subscription dropped: " + subscription);
    }
}
