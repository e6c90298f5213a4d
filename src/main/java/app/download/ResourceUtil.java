package app.download;

import android.content.Context;

/**
 * Looks up resources by name, for ids that are chosen at run time.
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    /**
     * Returns the id of the resource named name of the given type ("drawable", "string", ...) in
     * the app's package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
