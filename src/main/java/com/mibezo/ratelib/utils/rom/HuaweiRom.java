/*
 * Detects the device through UI version properties or the manufacturer name and reads its version
 * from one of those properties. It names its own market package and opens permissions through an
 * explicit settings component before the generic app-details screen.
 */
package com.mibezo.ratelib.utils.rom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class HuaweiRom extends GoogleRom {

    /**
     * Only the first detection property is parsed as the version.
     */
    HuaweiRom() {
        if (hasProperty("ro.build.version.emui")) {
            parseVersion(getProperty("ro.build.version.emui"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.build.version.emui")
                || hasProperty("ro.build.hw_emui_api_level")
                || hasProperty("ro.confg.hw_systemversion")
                || Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    @Override
    protected String getMarketPackage() {
        return "com.huawei.appmarket";
    }

    @Override
    public boolean openPermissionSettings(Activity context, int requestCode) {
        // First tries a settings activity given by component name, with the package URI; if
        // startActivityForResult reports failure, the GoogleRom app-details intent is tried.
        Intent intent = new Intent();
        intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetailsTop"));
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (startActivityForResult(context, intent, requestCode)) {
            return true;
        }
        return super.openPermissionSettings(context, requestCode);
    }
}
