// Stands in for the Open Measurement SDK's ReportUtils, which AppInitializer starts with the application Context.
package support;

import android.content.Context;

/**
 * Keeps the application Context it was started with; nothing else of the SDK's is here.
 */
public final class ReportUtils {

    private static Context context;

    private ReportUtils() {
    }

    public static void init(Context context) {
        ReportUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
