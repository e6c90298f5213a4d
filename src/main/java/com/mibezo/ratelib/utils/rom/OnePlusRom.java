/*
 * Detects the device by two build properties or the manufacturer name, parses the first property
 * as its version, and supplies its own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class OnePlusRom extends GoogleRom {

    OnePlusRom() {
        if (hasProperty("ro.rom.version")) {
            parseVersion(getProperty("ro.rom.version"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.rom.version")
                || hasProperty("ro.build.soft.version")
                || Build.MANUFACTURER.toLowerCase().contains("oneplus");
    }

    @Override
    protected String getMarketPackage() {
        return "com.heytap.market";
    }
}
