package com.solvavan.supersound.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows a media file's waveform. WaveCache gives it either a rendered image
 * (setImageBitmap) or the samples (setData); samples are drawn as vertical bars around the middle
 * line, scaled to the loudest one. Subclasses override setData and onDraw to draw their own way.
 */
public class BaseWaveView extends AppCompatImageView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private short[] samples;
    private int duration;

    public BaseWaveView(Context context) {
        super(context);
        init();
    }

    public BaseWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint.setColor(0xFF1E88E5);
        barPaint.setStrokeWidth(1f);
    }

    /**
     * Null samples clear the wave. The second value is the media duration in ms.
     */
    public void setData(short[] samples, int duration) {
        this.samples = samples;
        this.duration = duration;
        invalidate();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        short[] data = samples;
        if (data == null || data.length == 0 || getWidth() == 0) {
            return;
        }
        int max = 1;
        for (short s : data) {
            max = Math.max(max, Math.abs((int) s));
        }
        float centerY = getHeight() / 2f;
        float scale = centerY / max;
        float step = getWidth() / (float) data.length;
        barPaint.setStrokeWidth(Math.max(1f, step * 0.6f));
        for (int i = 0; i < data.length; i++) {
            float x = i * step + step / 2f;
            float h = Math.max(1f, Math.abs((int) data[i]) * scale);
            canvas.drawLine(x, centerY - h, x, centerY + h, barPaint);
        }
    }
}
