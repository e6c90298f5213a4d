/*
 * Detects the device through five OS properties, a client id or the manufacturer name, parses the
 * OS version property, and supplies its own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class VivoRom extends GoogleRom {

    VivoRom() {
        if (hasProperty("ro.vivo.os.version")) {
            parseVersion(getProperty("ro.vivo.os.version"));
        }
    }

    public static boolean isCurrentRom() {
        // Any one of these tests is enough; the version still comes only from the os.version
        // property.
        return hasProperty("ro.vivo.os.name")
                || hasProperty("ro.vivo.os.version")
                || hasProperty("ro.vivo.os.build.display.id")
                || hasProperty("ro.vivo.board.version")
                || hasProperty("ro.vivo.rom.version")
                || hasProperty("ro.com.google.clientidbase") && "android-vivo".equals(getProperty("ro.com.google.clientidbase"))
                || Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    @Override
    protected String getMarketPackage() {
        return "com.bbk.appstore";
    }
}
