// Stand-in for the Tapjoy SDK's layout (not served by any registry); called members only.
package support;

import java.util.ArrayList;
import java.util.List;

/** The screens of a layout. */
public class LayoutConfig {

    public final List<Screen> screens = new ArrayList<>();
}
