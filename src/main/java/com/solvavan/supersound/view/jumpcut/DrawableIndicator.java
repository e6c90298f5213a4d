/*
 * Draws one Drawable at its intrinsic size at a movable position: setDrawable fixes the bounds at
 * the origin, setPosition records where it goes, and draw shifts the canvas there. A drawable must
 * be set before positioning, because the size getters throw without one.
 */
package com.solvavan.supersound.view.jumpcut;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Indicator 指示器
 */

class DrawableIndicator {
    private Drawable drawable;
    private Rect rect;

    DrawableIndicator() {
        rect = new Rect();
    }

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    void setPosition(int x, int y) {
        rect.set(x, y, x + getWidth(), y + getHeight());
    }

    void draw(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            // The bounds stay at 0,0, so the translate is what places the image, and save and
            // restore undo the shift for later drawing.
            canvas.translate(rect.left, rect.top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    int getHeight() {
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        throw new RuntimeException("drawable is null on indicator");
    }

    int getWidth() {
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        throw new RuntimeException("drawable is null on indicator");
    }

    Rect getRect() {
        return rect;
    }
}
