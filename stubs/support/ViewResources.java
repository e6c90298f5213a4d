// Stand-in for the Tapjoy SDK's layout resources (not served by any registry); called members only.
package support;

import java.util.HashMap;
import java.util.Map;

/** The resources a layout's views share. */
public class ViewResources {

    /** Shared images by name. */
    public final Map<String, Object> cache = new HashMap<>();
}
