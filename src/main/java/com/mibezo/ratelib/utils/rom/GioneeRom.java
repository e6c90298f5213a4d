/*
 * Detects the device through system properties, a marker inside the display id or the manufacturer
 * name, and supplies its own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class GioneeRom extends GoogleRom {

    /**
     * The version is parsed from the same display-id property that detection inspects.
     */
    GioneeRom() {
        if (hasProperty("ro.build.display.id")) {
            parseVersion(getProperty("ro.build.display.id"));
        }
    }

    /**
     * The checks run from direct proof to weakest: properties or client id first, then a substring
     * of the display id, then the manufacturer name. Because && binds tighter than ||, the
     * client-id property must also hold the expected value.
     */
    public static boolean isCurrentRom() {
        if (hasProperty("ro.gn.gnromvernumber")
                || hasProperty("ro.gn.amigo.systemui.support")
                || hasProperty("ro.com.google.clientidbase") && "android-gionee".equals(getProperty("ro.com.google.clientidbase"))) {
            return true;
        }

        if (hasProperty("ro.build.display.id")) {
            String value = getProperty("ro.build.display.id");
            if (value != null && value.contains("amigo")) {
                return true;
            }
        }

        return Build.MANUFACTURER.toLowerCase().contains("gionee");
    }

    @Override
    protected String getMarketPackage() {
        return "com.gionee.aora.market";
    }
}
