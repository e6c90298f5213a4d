/*
 * Detects a ZTE ROM from the MiFavor version property, the Google client id or the manufacturer
 * name, reads the ROM version from that property, and targets the ZTE store package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class ZteRom extends GoogleRom {
    public static boolean isCurrentRom() {
        return hasProperty("ro.build.MiFavor_version") || ((hasProperty("ro.com.google.clientidbase")) && ("android-zte".equals(getProperty("ro.com.google.clientidbase")))) || (Build.MANUFACTURER.toLowerCase().contains("zte"));
    }

    ZteRom() {
        if (hasProperty("ro.build.MiFavor_version")) {
            parseVersion(getProperty("ro.build.MiFavor_version"));
        }
    }

    protected String getMarketPackage() {
        return "zte.com.market";
    }
}
