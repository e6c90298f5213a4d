/*
 * Detects a Samsung ROM from either of two Google client ids or the manufacturer name, and targets
 * the Samsung store package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class SamsungRom extends GoogleRom {
    public static boolean isCurrentRom() {
        boolean hasSysProp = (Rom.hasProperty("ro.com.google.clientidbase")) && (("android-samsung".equals(Rom.getProperty("ro.com.google.clientidbase"))) || ("android-samsung-ss".equals(Rom.getProperty("ro.com.google.clientidbase"))));
        boolean manufacturerMatches = Build.MANUFACTURER.toLowerCase().contains("samsung");
        return (hasSysProp) || (manufacturerMatches);
    }

    protected String getMarketPackage() {
        return "com.sec.android.app.samsungapps";
    }

    /**
     * A web address whose appId query takes the package name replaces the market scheme.
     */
    @Override
    protected String getMarketUrlPrefix() {
        return "http://apps.samsung.com/appquery/appDetail.as?appId=";
    }
}
