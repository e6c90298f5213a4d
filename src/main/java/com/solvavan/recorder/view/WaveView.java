/*
 * Draws a waveform as vertical round-capped bars centred on the view's midline, one bar per
 * sample, with bars before the playback position in the main colour and the rest in the dim
 * colour. setData stores the samples and their peak value, and onSizeChanged records the view
 * size. Whichever of the two runs once both samples and a size are known calls updateScale, so the
 * bar scale and spacing always match the latest data and size. setProgress clamps a fraction to
 * 0..1 and turns it into a bar index. When no samples are set, drawing falls back to the base
 * view.
 */
package com.solvavan.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.solvavan.supersound.view.BaseWaveView;

import v89.solvavan.supersound.R;

public class WaveView extends BaseWaveView {

    private short[] samples;
    private int mainColor;
    private int dimColor;
    private Paint paint;
    private float scale;
    private float barSpacing;
    private int progressIndex;
    private float maxValue;
    private int viewWidth;
    private int viewHeight;
    private int centerY;
    private float progress;

    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void updateProgressIndex() {
        if (samples != null) {
            // The fraction is mapped to a bar count, then 0.72 is added before truncating. With
            // 100 samples, progress 0.5 gives 50.72, so 50 bars are lit. Progress 0.003 gives
            // 1.02, so even a tiny progress lights the first bar.
            progressIndex = (int) (progress * samples.length + .72f);
        }
    }

    private void updateScale() {
        // Each bar reaches at most 36% of the height on each side of centre, and peaks below 80
        // are treated as 80 so quiet audio is not blown up. For example, height 200 and max 40
        // give 72 / 80 = 0.9 pixels per sample unit.
        scale = viewHeight * 0.36f / (maxValue < 80 ? 80 : maxValue);

        // Needs samples to be non-null, which both callers check first. Example: 300 px over 100
        // samples gives a 3 px slot per bar.
        barSpacing = viewWidth / (float) samples.length;

        // The bar is 30% of its slot, which leaves a gap between neighbours.
        paint.setStrokeWidth(barSpacing * 0.3f);
    }

    private void initPaint() {
        mainColor = getResources().getColor(R.color.colorMainContent);
        dimColor = getResources().getColor(R.color.colorUnableContent);
        paint = new Paint();
        paint.setColor(mainColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (samples != null) {
            // The colour is reset each frame because the loop below switches to the dim colour
            // partway through.
            paint.setColor(mainColor);
            // The first bar is offset by the stroke width so its rounded cap is not clipped at the
            // left edge.
            float x = paint.getStrokeWidth();
            for (int i = 0; i < samples.length; i++) {
                int barHeight = (int) (samples[i] * scale);
                // Silent samples still draw a short 1 px mark each way instead of nothing.
                if (barHeight == 0) {
                    barHeight = 1;
                }
                // Once the index reaches progressIndex, the paint stays dim for every remaining
                // bar.
                if (i >= progressIndex) {
                    paint.setColor(dimColor);
                }
                canvas.drawLine(x, centerY - barHeight, x, centerY + barHeight, paint);
                x += barSpacing;
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = (int) (h * 0.5f);
        viewHeight = h;
        viewWidth = w;
        if (samples != null) {
            updateScale();
            updateProgressIndex();
        }
    }

    @Override
    public void setData(short[] data, int max) {
        samples = data;
        if (samples == null) {
            invalidate();
        } else {
            maxValue = max;
            updateProgressIndex();
            // Before the first layout the scale cannot be computed, so it and the redraw wait for
            // onSizeChanged.
            if (viewHeight != 0 && viewWidth != 0) {
                updateScale();
                invalidate();
            }
        }
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
        updateProgressIndex();
        invalidate();
    }
}
