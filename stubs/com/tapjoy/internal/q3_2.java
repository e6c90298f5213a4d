// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.internal.q3 (an animated image view, not served by any registry); called members only.
package com.tapjoy.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** An image view that can play and stop an animation. */
public class q3_2 extends ImageView {

    /** The current frame. */
    public Bitmap c;

    /** Whether the animation should play. */
    public boolean e;

    public q3_2(Context context) {
        super(context);
    }

    /** Starts the animation; the stand-in does nothing. */
    public void b() {
    }

    /** Stops the animation; the stand-in does nothing. */
    public void c() {
    }
}
