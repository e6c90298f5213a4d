// Stand-in for Facebook Audience Network (com.facebook.ads): AdSettings, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

import android.content.Context;

/** SDK settings; the stand-in keeps nothing. */
public class AdSettings {
    public static void turnOnSDKDebugger(Context context) {
    }

    public static void addTestDevice(String deviceIdHash) {
    }

    public static void setDataProcessingOptions(String[] options) {
    }
}
