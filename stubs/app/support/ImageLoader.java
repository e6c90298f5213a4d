// Stand-in for the Tapjoy SDK's view image helper (not served by any registry); called members only.
package app.support;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets images on views. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Sets the view's background. */
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
