/*
 * Outlines a rectangle with an anti-aliased stroke of fixed width and colour.
 */
package com.solvavan.supersound.view.jumpcut;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 描边的矩形
 */

class StrokeRect {
    private int strokeWidth;
    private Paint paint;
    private Rect rect;

    StrokeRect(int strokeWidth, int strokeColor) {
        this.strokeWidth = strokeWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        rect = new Rect();
    }

    void draw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }

    /**
     * Section reads this to offset the fill and the outline by half the stroke, since a stroke is
     * centred on the rectangle's edge.
     */
    int getStrokeWidth() {
        return strokeWidth;
    }

    void setRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
    }
}
