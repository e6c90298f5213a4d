// Stands in for the Open Measurement SDK's ScreenUtils, which AppInitializer starts with the application Context.
package support;

import android.content.Context;

/**
 * Keeps the application Context it was started with; nothing else of the SDK's is here.
 */
public final class ScreenUtils {

    private static Context context;

    private ScreenUtils() {
    }

    public static void init(Context context) {
        ScreenUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
