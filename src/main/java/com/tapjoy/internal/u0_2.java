package com.tapjoy.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * A view that draws either the left or the right half of a bitmap.
 * <p/>
 * The bitmap size is expected to be (w * 2) pixels by h pixels, and
 * drawing code will only use the left or right half of the bitmap.
 *
 */
public final class u0_2 extends View {

    /**
     * If false, draw the left side of the bitmap. If true, draw the right side.
     */
    public boolean b = false;

    public Bitmap c = null; // the bitmap

    public Rect d = null; // right half
    public Rect e = null; // left half

    public Rect f = null; // current visible half
    public final Rect g = new Rect(); // canvas coordinates

    public u0_2(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until setImageBitmap has set both f and c.
        if (f == null) {
            return;
        }

        if (c == null) {
            return;
        }

        // g is reused so that no Rect is allocated on each draw.
        getDrawingRect(g);

        // The chosen half is scaled to fill the whole drawing rect.
        canvas.drawBitmap(c, f, g, null);
    }

    public void setImageBitmap(Bitmap image) {
        this.c = image;

        final int width = image.getWidth();
        final int height = this.c.getHeight();

        // With an odd width such as 51, the left half is 0..25 and the right half 25..51.
        e = new Rect(0, 0, width / 2, height);
        d = new Rect(width / 2, 0, width, height);

        // The visible half follows the current value of b.
        if (b) {
            f = d;
        } else {
            f = e;
        }
    }
}
