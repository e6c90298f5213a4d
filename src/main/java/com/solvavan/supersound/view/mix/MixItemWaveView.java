package com.solvavan.supersound.view.mix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solvavan.supersound.view.BaseWaveView;

/**
 * The view of one MixItem: a box in its track's colour with the file's name and the part of the
 * waveform that the item keeps. The whole file's wave is fullWidth px wide and is shifted left by
 * trimStart px, so the box shows only the trimmed range.
 */
public class MixItemWaveView extends BaseWaveView {
    private final Paint fillPaint = new Paint();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private String name;
    private int trimStart;
    private int fullWidth;
    private short[] samples;

    public MixItemWaveView(Context context) {
        super(context);
        setActionColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.WHITE);
    }

    /** The colour of the item's track. */
    public void setActionColor(int color) {
        fillPaint.setColor(color);
        barPaint.setColor(Color.argb(160, 255, 255, 255));
        invalidate();
    }

    /** Sizes in px: the trimmed-off start, the box width, the whole file's width and the height. */
    public void setData(String name, int trimStart, int width, int fullWidth, int height) {
        this.name = name;
        this.trimStart = trimStart;
        this.fullWidth = fullWidth;
        invalidate();
    }

    @Override
    public void setData(short[] samples, int duration) {
        this.samples = samples;
        super.setData(samples, duration);
    }

    public String getName() {
        return name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, fillPaint);
        short[] data = samples;
        if (data != null && data.length > 0 && fullWidth > 0) {
            int max = 1;
            for (short s : data) {
                max = Math.max(max, Math.abs((int) s));
            }
            float centerY = h / 2f;
            float step = fullWidth / (float) data.length;
            for (int i = 0; i < data.length; i++) {
                float x = i * step - trimStart;
                if (x < 0 || x > w) continue;
                float bar = Math.max(1f, Math.abs((int) data[i]) * centerY / max);
                canvas.drawLine(x, centerY - bar, x, centerY + bar, barPaint);
            }
        }
        if (name != null) {
            canvas.drawText(name, 8, textPaint.getTextSize() + 4, textPaint);
        }
        if (isSelected()) {
            canvas.drawRect(2, 2, w - 2, h - 2, framePaint);
        }
    }
}
