/*
 * Detects a Coolpad ROM from yulong properties, the Google client id or the manufacturer name, and
 * reads its version from the release property.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class CoolpadRom extends GoogleRom {
    public static boolean isCurrentRom() {
        return hasProperty("ro.yulong.version.release") || hasProperty("ro.yulong.version.tag") || ((hasProperty("ro.com.google.clientidbase")) && ("android-coolpad".equals(getProperty("ro.com.google.clientidbase")))) || (Build.MANUFACTURER.toLowerCase().contains("coolpad"));
    }

    CoolpadRom() {
        // A device detected only by the tag property keeps no ROM version.
        if (hasProperty("ro.yulong.version.release")) {
            parseVersion(getProperty("ro.yulong.version.release"));
        }
    }

    protected String getMarketPackage() {
        return null;
    }
}
