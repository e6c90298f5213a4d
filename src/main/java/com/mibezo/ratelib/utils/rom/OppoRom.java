/*
 * Detects the device through three ROM properties, a client id, an upper-case marker in the
 * base-OS property or the manufacturer name. It parses the ROM version property and supplies its
 * own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class OppoRom extends GoogleRom {

    OppoRom() {
        if (hasProperty("ro.build.version.opporom")) {
            parseVersion(getProperty("ro.build.version.opporom"));
        }
    }

    public static boolean isCurrentRom() {
        if (hasProperty("ro.build.version.opporom")
                || hasProperty("ro.oppo.version")
                || hasProperty("ro.oppo.theme.version")
                || hasProperty("ro.com.google.clientidbase") && "android-oppo".equals(getProperty("ro.com.google.clientidbase"))) {
            return true;
        }
        // Fallback check: a base-OS value containing the upper-case marker matches before the
        // lower-cased manufacturer check runs.
        if (hasProperty("ro.build.version.base_os")) {
            String value = getProperty("ro.build.version.base_os");
            if (value != null && value.contains("OPPO")) {
                return true;
            }
        }

        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    @Override
    protected String getMarketPackage() {
        return "com.oppo.market";
    }
}
