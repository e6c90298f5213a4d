// Stand-in for the Tapjoy SDK's layout resource helper (not served by any registry); called members only.
package support;

import java.util.Map;

/** Releases layout resources. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Empties the cache. */
    public static void release(Map<String, Object> cache) {
        cache.clear();
    }
}
