// Stand-in for the Tapjoy SDK's view background helper (not served by any registry); called members only.
package support;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets view backgrounds. */
public final class BackgroundUtils {

    private BackgroundUtils() {
    }

    /** Sets the view's background. */
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
