/*
 * Detects a Sharp ROM by manufacturer name alone; names no store package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class SharpRom extends GoogleRom {
    public static boolean isCurrentRom() {
        return Build.MANUFACTURER.toLowerCase().contains("sharp");
    }

    protected String getMarketPackage() {
        return null;
    }
}
