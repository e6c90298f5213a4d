/*
 * Holds a rectangle and an anti-aliased fill paint of one colour and paints the rectangle on
 * request. Until setRect is called the rectangle is empty and nothing visible is drawn.
 */
package com.solvavan.supersound.view.jumpcut;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 填充的矩形
 */

class FillRect {
    private Paint paint;
    private Rect rect;

    FillRect(int fillColor) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        rect = new Rect();
    }

    void draw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }

    void setRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
    }
}
