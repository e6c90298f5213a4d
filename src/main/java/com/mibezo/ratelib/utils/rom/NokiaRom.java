/*
 * Matches by Build.BRAND rather than by manufacturer and supplies its own market package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class NokiaRom extends GoogleRom {

    public static boolean isCurrentRom() {
        return Build.BRAND.toLowerCase().contains("nokia");
    }

    @Override
    protected String getMarketPackage() {
        return "com.hmdglobal.appstore";
    }
}
