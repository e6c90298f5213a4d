// Stand-in for the Tapjoy SDK's layout screen (not served by any registry); called members only.
package support;

import android.graphics.PointF;

import com.tapjoy.internal.Orientation;

import java.util.ArrayList;
import java.util.List;

/** The items of a layout for one orientation. */
public class Screen {

    public Orientation orientation = Orientation.UNSPECIFIED;

    /** The width and height the screen keeps in proportion, or null to fill the view. */
    public PointF ratio;

    public final List<LayoutItem> elements = new ArrayList<>();
}
