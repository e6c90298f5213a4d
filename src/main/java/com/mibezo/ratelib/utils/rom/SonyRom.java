/*
 * Detects a Sony ROM from Sony-specific properties, the Google client id or the manufacturer name,
 * and names no store package.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

public class SonyRom extends GoogleRom {
    public static boolean isCurrentRom() {
        return hasProperty("ro.sony.irremote.protocol_type") || hasProperty("ro.sony.fota.encrypteddata") || ((hasProperty("ro.com.google.clientidbase")) && ("android-sonyericsson".equals(getProperty("ro.com.google.clientidbase")))) || (Build.MANUFACTURER.toLowerCase().contains("sony"));
    }

    protected String getMarketPackage() {
        return null;
    }
}
