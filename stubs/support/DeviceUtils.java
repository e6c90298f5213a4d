// Stands in for the Open Measurement SDK's DeviceUtils, which AppInitializer starts with the application Context.
package support;

import android.content.Context;

/**
 * Keeps the application Context it was started with; nothing else of the SDK's is here.
 */
public final class DeviceUtils {

    private static Context context;

    private DeviceUtils() {
    }

    public static void init(Context context) {
        DeviceUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
