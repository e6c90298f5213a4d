/*
 * Detects an HTC ROM from Sense or HTC build properties, the Google client id or a manufacturer
 * containing "htc", and names no store package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class HtcRom extends GoogleRom {
    public static boolean isCurrentRom() {
        return hasProperty("ro.build.sense.version") || hasProperty("htc.build.stage") || hasProperty("ro.htc.bluetooth.sap") || ((hasProperty("ro.com.google.clientidbase")) && ("android-htc-rev".equals(getProperty("ro.com.google.clientidbase")))) || (Build.MANUFACTURER.toLowerCase().contains("htc"));
    }

    protected String getMarketPackage() {
        return null;
    }
}
