/*
 * Draws a sliding gradient behind a text view, using the same steps as the button variant. The
 * first onSizeChanged call builds a mirrored gradient paint sized to the width and starts a
 * repeating 0-to-2 animator. Every frame stores the value in progress and invalidates the view,
 * and onDraw offsets the gradient by progress times width before drawing the text. Attaching
 * restarts the animator if needed, and detaching ends it.
 */
package com.welnedor.billing.vo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BgTextView extends AppCompatTextView {

    /**
     * Built by startShimmer; while it is null, no background is drawn.
     */
    private Paint paint;
    private float progress;
    private ValueAnimator animator;

    public BgTextView(Context context) {
        super(context);
    }

    public BgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateProgress(ValueAnimator animator) {
        progress = (float) animator.getAnimatedValue();
        invalidate();
    }

    public void startShimmer() {
        final int[] COLORS = new int[]{-6520065, -9872129, -12171010, -11044098, -9448455};
        float[] POSITIONS = new float[COLORS.length];
        // Evenly spaced stops: five colors give positions 0, 0.25, 0.5, 0.75 and 1.
        float step = 1.0f / (COLORS.length - 1);
        for (int i = 0; i < POSITIONS.length; i++) {
            POSITIONS[i] = i * step;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // MIRROR makes the gradient repeat reversed past the width, so one full pattern spans two
        // widths.
        Shader shader = new LinearGradient(0, 0, getWidth(), 0, COLORS, POSITIONS, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        // The animator's 0 to 2 range matches that two-width period, so the loop restarts
        // seamlessly.
        animator = ValueAnimator.ofFloat(0, 2);
        animator.setDuration(5000);
        animator.addUpdateListener(BgTextView.this::updateProgress);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the shimmer when the view returns to a window after being detached.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates while the view is off screen.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint != null) {
            final int width = getWidth();
            final int height = getHeight();
            canvas.save();
            // Slide the mirrored gradient sideways according to the animation progress
            float offset = progress * width;
            canvas.translate(-offset, 0);
            float radius = width / 2.0f;
            // Translating by minus offset and then drawing at offset keeps the shape fixed on
            // screen while the shader samples shift. With width 300 and progress 1, gradient x 300
            // to 600 is shown, which is the fully mirrored copy.
            canvas.drawRoundRect(offset, 0, offset + width, height, radius, radius, paint);
            canvas.restore();
        }
        // Called last so that the text is painted over the gradient.
        super.onDraw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Waits for the first real size, because the gradient width comes from getWidth().
        if (paint == null) {
            startShimmer();
        }
    }
}
