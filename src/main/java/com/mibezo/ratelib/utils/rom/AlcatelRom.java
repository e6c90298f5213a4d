/*
 * Detects the device through a client-id property or the manufacturer name, reports no market
 * package, and inherits the app-details permission screen from GoogleRom.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class AlcatelRom extends GoogleRom {
    
    public static boolean isCurrentRom() {
        if (hasProperty("ro.com.google.clientidbase") && "android-alcatel".equals(getProperty("ro.com.google.clientidbase"))) {
            return true;
        }

        return Build.MANUFACTURER.toLowerCase().contains("blackberry");
    }

    @Override
    protected String getMarketPackage() {
        return null;
    }
}
