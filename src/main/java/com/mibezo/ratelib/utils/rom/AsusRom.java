/*
 * Detects the device through any of three system properties or the manufacturer name and points
 * store jumps at its own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class AsusRom extends GoogleRom {

    /**
     * parseVersion is called only when the version property exists.
     */
    AsusRom() {
        if (hasProperty("ro.build.asus.version")) {
            parseVersion(getProperty("ro.build.asus.version"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.build.asus.version")
                || hasProperty("ro.asus.ui")
                || hasProperty("ro.asus.browser.uap")
                || Build.MANUFACTURER.toLowerCase().contains("asus");
    }

    @Override
    protected String getMarketPackage() {
        return "com.wandoujia.phoenix2.asus";
    }
}
