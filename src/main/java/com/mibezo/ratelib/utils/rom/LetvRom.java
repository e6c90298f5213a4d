/*
 * Detects the device through four release or product properties or the manufacturer name, parses
 * the release version property, and reports no market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class LetvRom extends GoogleRom {

    LetvRom() {
        if (hasProperty("ro.letv.release.version")) {
            parseVersion(getProperty("ro.letv.release.version"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.letv.release.version")
                || hasProperty("ro.letv.release.version_date")
                || hasProperty("ro.product.letv_name")
                || hasProperty("ro.product.letv_model")
                || Build.MANUFACTURER.toLowerCase().contains("letv");
    }

    @Override
    protected String getMarketPackage() {
        return null;
    }
}
