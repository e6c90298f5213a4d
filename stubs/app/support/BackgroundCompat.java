// Stand-in for the Tapjoy SDK's view background helper (not served by any registry); called members only.
package app.support;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets a view's background. */
public final class BackgroundCompat {

    private BackgroundCompat() {
    }

    /** Sets the view's background drawable, or clears it for null. */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
