/*
 * Detects the device from several properties, the build display string or the manufacturer name.
 * It extracts a version token from the display or incremental build string and passes that token
 * to the base parser.
 */
package com.mibezo.ratelib.utils.rom;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoRom extends GoogleRom {

    /**
     * The display string is parsed only when it contains the marker; if romVersionName is still
     * null afterwards, the incremental build property is parsed instead.
     */
    LenovoRom() {
        String display = Build.DISPLAY;
        if (display.toLowerCase().contains("vibeui")) {
            parseVersion(display);
        }

        if (romVersionName == null) {
            parseVersion(getProperty("ro.build.version.incremental"));
        }
    }

    public static boolean isCurrentRom() {
        return hasProperty("ro.lenovo.device")
                || hasProperty("ro.lenovo.platform")
                || hasProperty("ro.lenovo.adb")
                || Build.DISPLAY.toLowerCase().contains("vibeui")
                || hasProperty("ro.com.google.clientidbase") && "android-lenovo".equals(getProperty("ro.com.google.clientidbase"))
                || Build.MANUFACTURER.toLowerCase().contains("lenovo");
    }

    @Override
    protected String getMarketPackage() {
        return "com.lenovo.leos.appstore";
    }

    @Override
    protected void parseVersion(String value) {
        // Keeps only the first group; for example, the marker followed by "_V3.1_1623" yields
        // "V3.1". With no match, the whole string goes to the base parser unchanged.
        Pattern p = Pattern.compile("VIBEUI_([V|v](\\d\\.?)+)");
        Matcher m = p.matcher(value);
        if (m.find()) {
            value = m.group(1);
        }

        super.parseVersion(value);
    }
}
