/*
 * Draws a scrolling bar graph of recent audio peaks. Callers feed peaks through addLevel, which
 * keeps the largest one since the last bar. A 30 ms handler tick scrolls the view by elapsed time
 * and, every 160 ms, pushes that peak into a WaveformBuffer as a new bar. onLayout sizes the
 * buffer to one more than the number of bars that fit the width, and it starts the tick if
 * startTicking came before the first layout. setMaxLevel sets the peak that maps to the tallest
 * bar.
 */
package com.solvavan.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.media.MediaUtils;

import waveform.WaveformBuffer;

import v89.solvavan.supersound.R;

public class AmplitudeView extends View {

    private Paint paint;
    private int barCount;
    private float maxBarHeight; // 最大音量条的高度
    private float barSpacing; // 每个音量条的间距
    private short maxLevel; // 最大音量值
    private int centerY;
    private int startX;
    private float barScale;
    private WaveformBuffer waveform;
    private short pendingPeak;
    private long startTimeMillis;
    private boolean running;
    private int lastIndex;
    private float scrollOffset;
    private Runnable ticker;
    private Handler handler;
    private boolean startPending;

    public AmplitudeView(Context context) {
        super(context);
        initPaint();
    }

    public AmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * The bar index is the elapsed time over 160 ms, so 1 000 ms gives index 6. When the index
     * changes, the pending peak becomes a bar and resets to 0, and scrollOffset jumps one bar.
     * scrollX moves smoothly between jumps, so after 80 ms the view has scrolled half a bar.
     */
    private void updateScroll() {
        long pass = System.currentTimeMillis() - startTimeMillis;
        int temp = (int) (pass / 160);
        if (lastIndex != temp) {
            lastIndex = temp;
            waveform.add(pendingPeak);
            pendingPeak = 0;
            scrollOffset = lastIndex * barSpacing;
        }

        invalidate();
        int scrollX = (int) ((pass * barSpacing) / 160.0f);
        scrollTo(scrollX, 0);
    }

    private void initPaint() {
        barSpacing = MediaUtils.dpToPx(4);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorMainContent));
        // The bar stroke is 2/5 of the spacing, so a 4 dp spacing gives 1.6 dp bars.
        paint.setStrokeWidth(barSpacing / 5 * 2);
        handler = new Handler();
        ticker = () -> tick();
    }

    private void tick() {
        updateScroll();
        handler.postDelayed(ticker, 30);
    }

    /**
     * For example, a maxBarHeight of 80 px and a maxLevel of 160 give 0.5 px per unit; without a
     * positive maximum the factor is 1.
     */
    private void updateScale() {
        if (maxLevel > 0) {
            barScale = maxBarHeight / maxLevel;
        } else {
            barScale = 1;
        }
    }

    public void addLevel(short peak) {
        if (peak > pendingPeak) {
            pendingPeak = peak;
        }
    }

    public void pauseTicking() {
        handler.removeCallbacks(ticker);
    }

    public void startTicking() {
        // The buffer exists only after onLayout, so an earlier call just records the request for
        // onLayout to replay.
        if (waveform == null) {
            startPending = true;
            return;
        }
        running = true;
        startTimeMillis = System.currentTimeMillis();
        handler.post(ticker);
    }

    /**
     * Unlike pauseTicking, this also clears the bars and stops onDraw from drawing them.
     */
    public void stopTicking() {
        handler.removeCallbacks(ticker);
        running = false;
        if (waveform != null) waveform.clear();
        invalidate();
    }


    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            float start = startX + scrollOffset;
            for (int i = 0; i < barCount + 1; i++) {
                float x = start + i * barSpacing;
                // Each bar is the peak times the scale plus one scale unit, drawn half above and
                // half below the centre. For example, a scale of 0.5 and a peak of 160 give a
                // half-length of 40.25 px, while a silent bar is still scale long.
                float temp = (waveform.get(i) * barScale + barScale) / 2;
                canvas.drawLine(x, centerY - temp, x, centerY + temp, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int value = bottom - top - getPaddingTop() - getPaddingBottom();
        startX = getPaddingStart();
        centerY = getPaddingTop() + value / 2;
        maxBarHeight = 0.8f * value; // 最大音量条的高度是内容高度的 80%
        // Gives the number of bars that fit the content width, rounded to the nearest whole bar;
        // for example, 300 px at 10.5 px spacing is 28.6 + 0.5, so 29 bars.
        barCount = (int) ((right - left - getPaddingStart() - getPaddingEnd()) / barSpacing + 0.5f);
        updateScale();
        if (waveform == null) {
            waveform = new WaveformBuffer(barCount + 1);
            if (startPending) {
                startPending = false;
                startTicking();
            }
        } else {
            waveform.resize(barCount + 1);
        }
    }

    public void setMaxLevel(short level) {
        maxLevel = level; // 更新最大值
        updateScale();
    }
}
