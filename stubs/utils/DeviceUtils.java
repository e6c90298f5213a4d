// Stands in for the Open Measurement SDK's device info that AdSession sends with a session.
package utils;

import android.os.Build;

import org.json.JSONObject;

/**
 * The device's model, OS name and OS version.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        JsonUtils.put(info, "deviceType", Build.MANUFACTURER + "; " + Build.MODEL);
        JsonUtils.put(info, "osVersion", Integer.toString(Build.VERSION.SDK_INT));
        JsonUtils.put(info, "os", "Android");
        return info;
    }
}
