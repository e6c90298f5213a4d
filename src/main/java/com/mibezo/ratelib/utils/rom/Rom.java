/*
 * Base for the per-manufacturer ROM profiles: it reads the device's system properties by running
 * getprop, lets subclasses detect and version their ROM from them, and opens an app's store page
 * or starts an activity for a result. A lazy holder fills the properties first and then asks
 * RomFactory for the profile that getInstance returns, so the property helpers already work while
 * that profile is being built. Subclasses supply the store package and may change the URL prefix
 * and version parsing.
 */
package com.mibezo.ratelib.utils.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppUtils;

public abstract class Rom {
    /**
     * romVersionCode is the leading number of the ROM version and stays 0 when none is parsed;
     * romVersionName keeps the raw string.
     */
    int romVersionCode;
    String romVersionName;
    int versionCode;
    private String versionName;

    @Override
    public String toString() {
        return "Rom{name=" + this.deviceName + ", romVersionName=" + this.romVersionName + ", romVersionCode=" + this.romVersionCode + ", versionName=" + this.versionName + ", versionCode=" + this.versionCode + '}';
    }

    private String deviceName;

    /**
     * The JVM runs this static block the first time props or instance is touched; if it throws,
     * class initialization fails and every later access fails too.
     */
    private static class BuildProps {
        private static final Properties props = new Properties();
        private static final Rom instance;

        static {
            Process process;
            try {
                process = Runtime.getRuntime().exec("getprop");
                // getprop prints lines like "[key]: [value]", and Properties.load splits at the
                // colon, so keys and values keep their brackets, which the helpers below add and
                // strip.
                props.load(process.getInputStream());
                process.destroy();
            } catch (IOException e) {
                throw new RuntimeException("load build.prop failed", e);
            }
            // Must follow the load, since the detectors and Rom constructors read props through
            // the static helpers.
            instance = RomFactory.createRom();
        }
    }

    /**
     * Uses the vendor manufacturer and model, or Build's when either is empty. The manufacturer is
     * prefixed unless the model already starts with it (case-sensitive): "Foo" with "Foo 9" gives
     * "Foo 9", with "X1" gives "Foo X1".
     */
    Rom() {
        String manufacturer = getProperty("ro.product.vendor.manufacturer");
        String model = getProperty("ro.product.vendor.model");

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model)) {
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
        }

        if (model == null || model.trim().length() == 0 || manufacturer == null || manufacturer.trim().length() == 0 || !model.startsWith(manufacturer)) {
            this.deviceName = manufacturer + " " + model;
        } else {
            this.deviceName = model;
        }
        this.versionName = Build.VERSION.RELEASE;
        this.versionCode = Build.VERSION.SDK_INT;
    }

    public static boolean hasProperty(String propertyName) {
        return (BuildProps.props != null) && (BuildProps.props.containsKey("[" + propertyName + "]"));
    }

    /**
     * A missing key gives null, but a key with an empty value gives "", since "[]" is non-empty
     * before stripping; every bracket inside the value is also removed.
     */
    public static String getProperty(String property) {
        if (BuildProps.props != null) {
            String result = BuildProps.props.getProperty("[" + property + "]");

            if (!TextUtils.isEmpty(result)) {
                return result
                        .replace("[", "")
                        .replace("]", "");
            }
        }
        return null;
    }

    public static Rom getInstance() {
        return BuildProps.instance;
    }

    protected abstract String getMarketPackage();

    final boolean canHandleIntent(Context context, Intent intent) {
        return AppUtils.canHandleIntent(context, intent);
    }

    /**
     * Stores the raw string, then keeps the leading number of the first run of digits and dots:
     * "V12.5.1" gives 12, "UI_9.1" gives 9. A run starting with a dot, as in "v.5", splits to an
     * empty first part, parsing throws, and the code stays unchanged.
     */
    protected void parseVersion(String romVersion) {
        if (TextUtils.isEmpty(romVersion)) {
            return;
        }

        this.romVersionName = romVersion;

        Pattern pattern = Pattern.compile("([\\d.]+)[^\\d]*");
        Matcher matcher = pattern.matcher(romVersion);
        String str;
        if (matcher.find())
            try {
                str = matcher.group(1);
                if (str != null) {
                    String[] ss = str.split("\\.");
                    this.romVersionCode = Integer.parseInt(ss[0]);
                    if (ss.length > 1)
                        Integer.parseInt(ss[1]);
                }
                return;
            } catch (Exception ignored) {

            }
    }

    protected String getMarketUrlPrefix() {
        return "market://details?id=";
    }

    /**
     * Builds the URI as prefix + packageName + "&referrer=" + referrer, the last part only when a
     * referrer is given. An explicit store package wins; otherwise the subclass store is set only
     * if installed, else any handler may open the URI. Returns false when launching throws, such
     * as when nothing handles it.
     */
    public boolean jumpToMarket(Context context, String packageName, String marketPackageOfUnique, String referrer) {
        boolean result;
        Intent intent = new Intent();
        try {

            intent.setAction(Intent.ACTION_VIEW);
            // Starting an activity from a non-Activity context requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            StringBuilder addParamKey = new StringBuilder(getMarketUrlPrefix());
            addParamKey.append(packageName);
            if (referrer != null) {
                addParamKey.append("&referrer=");
                addParamKey.append(referrer);
            }

            Uri data = Uri.parse(addParamKey.toString());
            intent.setData(data);

            String targetMarketPackage;
            if ((marketPackageOfUnique == null) || (marketPackageOfUnique.trim().isEmpty())) {
                targetMarketPackage = getMarketPackage();
                if (AppUtils.isAppInstalled(context, targetMarketPackage)) {
                    intent.setPackage(targetMarketPackage);
                }
            } else {
                intent.setPackage(marketPackageOfUnique);
            }

            context.startActivity(intent);
            result = true;
        } catch (Exception ignored) {
            result = false;
        }
        return result;
    }


    /**
     * Returns true only when a handler exists and the launch does not throw; a failure is logged,
     * not rethrown.
     */
    protected final boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (!canHandleIntent(activity, intent)) {
            return false;
        }

        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Log.e("ROM", "start activity failed: " + e.getMessage());
        }
        return false;
    }

    public abstract boolean openPermissionSettings(Activity activity, int back2AppRequestCode);
}
