/*
 * Detects a 360 ROM by its UI version property or a manufacturer containing "360", parses that
 * property as the ROM version, and targets the 360 store package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class Qihoo360Rom extends GoogleRom {
    public static boolean isCurrentRom() {
        return hasProperty("ro.build.uiversion") || (Build.MANUFACTURER.toLowerCase().contains("360"));
    }


    Qihoo360Rom() {
        if (hasProperty("ro.build.uiversion")) {
            parseVersion(getProperty("ro.build.uiversion"));
        }
    }

    protected String getMarketPackage() {
        return "com.qihoo.appstore";
    }

    /**
     * Drops everything up to and including the first colon, so "abc:2.1" parses as version code 2.
     */
    @Override
    protected void parseVersion(String romVersion) {
        if (romVersion != null) {
            int index = romVersion.indexOf(":");
            if (index != -1) {
                romVersion = romVersion.substring(index + 1);
            }
        }
        super.parseVersion(romVersion);
    }
}
