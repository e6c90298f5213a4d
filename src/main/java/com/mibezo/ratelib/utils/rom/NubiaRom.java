/*
 * Detects the device by two ROM properties, a client id or the manufacturer name, and supplies its
 * own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class NubiaRom extends GoogleRom {

    /**
     * The version comes from a property that detection does not check, so a matched device may
     * have no parsed version.
     */
    NubiaRom() {
        if (hasProperty("ro.build.rom.id")) {
            parseVersion(getProperty("ro.build.rom.id"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.build.nubia.rom.code")
                || hasProperty("ro.build.nubia.rom.name")
                || hasProperty("ro.com.google.clientidbase") && "android-zte".equals(getProperty("ro.com.google.clientidbase"))
                || Build.MANUFACTURER.toLowerCase().contains("nubia");
    }

    @Override
    protected String getMarketPackage() {
        return "cn.nubia.neostore";
    }
}
