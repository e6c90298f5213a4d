/*
 * Detects a Smartisan ROM by its version property or an exact, case-insensitive manufacturer
 * match, reads the version from that property, and targets the Smartisan store.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class SmartisanRom extends GoogleRom {
    public static boolean isCurrentRom() {
        return hasProperty("ro.smartisan.version") || "smartisan".equalsIgnoreCase(Build.MANUFACTURER);
    }

    SmartisanRom() {
        if (hasProperty("ro.smartisan.version")) {
            parseVersion(getProperty("ro.smartisan.version"));
        }
    }

    protected String getMarketPackage() {
        return "com.smartisanos.appstore";
    }
}
