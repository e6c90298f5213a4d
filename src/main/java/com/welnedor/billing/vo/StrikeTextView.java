/*
 * Draws a text view with a thin diagonal line across it. Every constructor sets the text paint's
 * stroke width to one dp, and onDraw, after the normal text drawing, strokes a line from the left
 * edge near the top to the right edge near the bottom using that same paint.
 */
package com.welnedor.billing.vo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.media.MediaUtils;

public class StrikeTextView extends AppCompatTextView {

    public StrikeTextView(Context context) {
        super(context);
        setupStrokeWidth();
    }

    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStrokeWidth();
    }

    public StrikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStrokeWidth();
    }

    /**
     * Sets the stroke width on the view's own text paint, because onDraw draws the line with
     * getPaint().
     */
    private void setupStrokeWidth() {
        final Paint paint = getPaint();
        paint.setStrokeWidth(MediaUtils.dpToPx(1.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        // The line runs from 22% of the height on the left to 78% on the right; for a height of 50
        // it goes from y 11 to y 39.
        float y = height * 0.22f;
        // Drawn after super.onDraw so that the line covers the text.
        canvas.drawLine(0, y, getWidth(), height - y, getPaint());
    }
}
