// Stands in for the Open Measurement SDK's device category that AdSession sends with a session.
package utils;

import android.content.res.Configuration;

import core.SdkContext;

/**
 * Tells a TV from a phone or tablet by the UI mode of SdkContext's Context.
 */
public final class DeviceCategoryUtils {

    /** The categories sent, by their lower-case names. */
    public enum DeviceCategory {
        CTV, MOBILE, OTHER;

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private DeviceCategoryUtils() {
    }

    public static DeviceCategory getDeviceCategory() {
        if (SdkContext.getInstance().getContext() == null) {
            return DeviceCategory.OTHER;
        }
        int mode = SdkContext.getInstance().getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK;
        return mode == Configuration.UI_MODE_TYPE_TELEVISION ? DeviceCategory.CTV : DeviceCategory.MOBILE;
    }
}
