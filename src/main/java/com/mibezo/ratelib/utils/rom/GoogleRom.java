/*
 * Base of the device-specific subclasses: it detects by client id or manufacturer, names the
 * vending package as market, and opens the standard app-details settings screen for permissions.
 */
package com.mibezo.ratelib.utils.rom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class GoogleRom extends Rom {

    public static boolean isCurrentRom() {
        // && binds before ||, so either a matching client id or a manufacturer name containing the
        // word is enough.
        return hasProperty("ro.com.google.clientidbase") && "android-google".equals(getProperty("ro.com.google.clientidbase"))
                || Build.MANUFACTURER.toLowerCase().contains("google");
    }

    @Override
    protected String getMarketPackage() {
        return "com.android.vending";
    }

    @Override
    public boolean openPermissionSettings(Activity context, int requestCode) {
        // The overrides in HuaweiRom and XiaomiRom fall back to this app-details screen when their
        // own targets fail to start.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return startActivityForResult(context, intent, requestCode);
    }

}
