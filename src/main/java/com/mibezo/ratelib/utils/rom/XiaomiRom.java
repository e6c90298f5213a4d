/*
 * Detects the device through UI version properties, a client id or the manufacturer name, and
 * parses the incremental build as its version. It supplies its own market package and opens the
 * app's permission editor through a chain of intents, falling back to GoogleRom's app-details
 * screen.
 */
package com.mibezo.ratelib.utils.rom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

public class XiaomiRom extends GoogleRom {

    XiaomiRom() {
        if (hasProperty("ro.build.version.incremental")) {
            parseVersion(getProperty("ro.build.version.incremental"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.miui.ui.version.name")
                || hasProperty("ro.miui.ui.version.code")
                || hasProperty("ro.com.google.clientidbase") && "android-xiaomi".equals(getProperty("ro.com.google.clientidbase"))
                || Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    @Override
    protected String getMarketPackage() {
        return "com.xiaomi.market";
    }

    @Override
    public boolean openPermissionSettings(Activity context, int requestCode) {
        // Tries three targets in order and stops at the first start that succeeds: the
        // permission-editor action alone, then the same intent pinned to one security-center
        // activity, then to another. Because the one intent is reused, each later attempt keeps
        // the action, category and package extra. If all three fail, GoogleRom's app-details
        // screen is tried.
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (startActivityForResult(context, intent, requestCode))
            return true;

        intent.setComponent(ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        if (startActivityForResult(context, intent, requestCode))
            return true;

        intent.setComponent(ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.permissions.PermissionsEditorActivity"));
        if (startActivityForResult(context, intent, requestCode))
            return true;

        return super.openPermissionSettings(context, requestCode);
    }
}
