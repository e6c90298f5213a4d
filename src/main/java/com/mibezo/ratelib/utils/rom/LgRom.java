/*
 * Detects the device through one of five system properties, a client id or the manufacturer name.
 * It takes the version from the first of those properties and reports no market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class LgRom extends GoogleRom {

    /**
     * Devices matched only through the other properties leave parseVersion uncalled.
     */
    LgRom() {
        if (hasProperty("sys.lge.lgmdm_version")) {
            parseVersion(getProperty("sys.lge.lgmdm_version"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("sys.lge.lgmdm_version")
                || hasProperty("ro.lge.lguiversion")
                || hasProperty("ro.lge.swversion")
                || hasProperty("ro.lge.swversion_short")
                || hasProperty("ro.lge.factoryversion")
                || hasProperty("ro.com.google.clientidbase") && "android-om-lge".equals(getProperty("ro.com.google.clientidbase"))
                || Build.MANUFACTURER.toLowerCase().contains("lge");
    }

    @Override
    protected String getMarketPackage() {
        return null;
    }
}
