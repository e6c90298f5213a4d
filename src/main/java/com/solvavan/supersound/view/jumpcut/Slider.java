/*
 * Draws a slider handle image at a laid-out position and tests touches against a separate touch
 * rectangle that can be wider than the image. layout must run after setDrawable, because it sizes
 * both rectangles from the drawable's intrinsic size.
 */
package com.solvavan.supersound.view.jumpcut;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 拖动条
 */

class Slider {
    /**
     * Passed to Drawable.setState so a state-list drawable shows its selected image; the empty
     * array clears that state.
     */
    private static final int[] SELECTED_STATE = new int[] {android.R.attr.state_selected};
    private static final int[] EMPTY_STATE = new int[] {};
    private Drawable drawable;
    private Rect rect;
    private Rect touchRect;

    Slider() {
        rect = new Rect();
        touchRect = new Rect();
    }

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    boolean contains(int x, int y) {
        return touchRect.contains(x, y);
    }

    void draw(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            canvas.translate(rect.left, rect.top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    void setSelected(boolean selected) {
        drawable.setState(selected ? SELECTED_STATE : EMPTY_STATE);
    }

    int getHeight() {
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        throw new RuntimeException("drawable is null on slider");
    }

    int getWidth() {
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        throw new RuntimeException("drawable is null on slider");
    }

    Rect getRect() {
        return rect;
    }

    /**
     * A negative touchExtraWidth widens the touch area on both sides: an image at 100..130 with
     * -10 gives a touch rect of 90..140, with the height unchanged.
     */
    void layout(int left, int top, int touchExtraWidth) {
        rect.set(left, top, left + getWidth(), top + getHeight());
        touchRect.set(rect);
        touchRect.inset(touchExtraWidth, 0);
    }
}
