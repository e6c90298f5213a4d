/*
 * Detects the device by two properties, a marker inside the display id or the manufacturer name,
 * parses the display id as its version, and supplies its own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class MeizuRom extends GoogleRom {

    MeizuRom() {
        if (hasProperty("ro.build.display.id")) {
            parseVersion(getProperty("ro.build.display.id"));
        }
    }

    public static boolean isCurrentRom() {
        if (hasProperty("ro.flyme.published")
                || hasProperty("ro.meizu.setupwizard.flyme")
                ) {
            return true;
        }

        if (hasProperty("ro.build.display.id")) {
            String value = getProperty("ro.build.display.id");
            // This display-id match is case-sensitive, while the manufacturer check below
            // lowercases first.
            if (value != null && value.contains("Flyme")) {
                return true;
            }
        }

        return Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    @Override
    protected String getMarketPackage() {
        return "com.meizu.mstore";
    }
}
