/*
 * Draws a timeline track of two horizontal lines inset by startX at each end, with ticks and
 * labels at fractional anchors, arrow marks at fractional positions and a red playhead for
 * progress. Positions are stored as fractions and turned into pixels by layoutLabels, layoutMarks
 * and updateProgressX. These run on a size change and whenever labels, marks or progress are set.
 * While indicatorVisible is true the playhead is one full line. hideIndicator switches it to a
 * line broken around a time label from the TitleFormatter, and showIndicatorDelayed restores the
 * full line after one second.
 */
package com.solvavan.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import app.media.MediaUtils;

import java.util.ArrayList;

import v89.solvavan.supersound.R;

public class MyProgressView extends View {

    private Drawable arrowDrawable;
    private ArrayList<LabelItem> labels;
    private ArrayList<MarkItem> marks;
    private float topY;
    private float labelBaseline;
    private Paint textPaint;
    private Paint linePaint;
    private Paint markerPaint;
    private int arrowSize;
    private int trackWidth;
    private int trackHeight;
    private int longTickSize;
    private int tickSize;
    private float startX;
    private int progressX;
    private float progress;
    private float labelTextSize;
    private boolean indicatorVisible;
    private TitleFormatter titleFormatter;
    private Runnable refreshTask;
    private Handler handler;

    public MyProgressView(Context context) {
        super(context);
        initPaints();
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void layoutMarks() {
        for (MarkItem mark : marks) {
            // A mark sits at its fraction of the track plus the inset, shifted left by 0.16 of the
            // arrow size. For example, a 400 px track, fraction 0.5, startX 20 and a 30 px arrow
            // give 200 + 20 − 4.8 = 215.
            mark.x = (int) (trackWidth * mark.fraction + startX - arrowSize * 0.16F);
        }
    }

    private void updateProgressX() {
        progressX = (int) (startX + progress * trackWidth);
    }

    private void layoutLabels() {
        int width = getWidth();
        int height = getHeight();
        // The track width leaves the inset at both ends, and the height leaves room for a short
        // tick below. layoutMarks and updateProgressX read trackWidth, so this must run first.
        trackWidth = (int) (width - startX * 2);
        trackHeight = (int) (height - topY - tickSize);
        for (LabelItem label : labels) {
            label.x = (int) (trackWidth * label.anchor + startX);
        }
    }

    private void drawTrack(Canvas canvas) {
        float bottomY = topY + trackHeight;
        canvas.drawLine(startX, topY, startX + trackWidth, topY, linePaint);
        canvas.drawLine(startX, bottomY, startX + trackWidth, bottomY, linePaint);

        for (LabelItem item : labels) {
            int markH;
            // Unlabeled items get a short tick, and labelled ones get a long tick with their text
            // at labelBaseline. The bottom line gets short upward ticks for every item.
            if (item.label == null) {
                markH = tickSize;
            } else {
                markH = longTickSize;
                canvas.drawText(item.label, item.x, labelBaseline, textPaint);
            }
            canvas.drawLine(item.x, topY, item.x, topY + markH, linePaint);
            canvas.drawLine(item.x, bottomY, item.x, bottomY - tickSize, linePaint);
        }
    }

    private void drawMarks(Canvas canvas) {
        for (MarkItem item : marks) {
            canvas.save();
            // Each arrow is drawn with its bottom edge resting on the lower track line.
            canvas.translate(item.x, topY + trackHeight - arrowSize);
            arrowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawIndicator(Canvas canvas) {
        if (indicatorVisible) {
            canvas.drawLine(progressX, topY, progressX, topY + trackHeight, markerPaint);
        } else if (titleFormatter != null) {
            // The playhead leaves a gap two text sizes tall below middleY, and the time text sits
            // at 1.33 text sizes into that gap.
            float middleY = topY + labelTextSize * 2;
            canvas.drawLine(progressX, topY, progressX, middleY, markerPaint);
            canvas.drawLine(progressX, middleY + labelTextSize * 2, progressX, topY + trackHeight, markerPaint);
            canvas.drawText(titleFormatter.format(progress), progressX, middleY + labelTextSize * 1.33F, markerPaint);
        }
        // A dot of radius tickSize marks the playhead on the lower line in both modes.
        canvas.drawCircle(progressX, topY + trackHeight, tickSize, markerPaint);
    }

    private void initPaints() {
        indicatorVisible = true;
        labels = new ArrayList<>();
        marks = new ArrayList<>();
        labelTextSize = MediaUtils.spToPx(14);
        tickSize = MediaUtils.dpToPxInt(6);
        longTickSize = MediaUtils.dpToPxInt(12);
        float labelSize = MediaUtils.spToPx(12);
        float strokeSize = MediaUtils.dpToPx(1);
        topY = strokeSize;
        // Labels sit under the long ticks: the baseline is the top plus the long tick plus 0.8 of
        // the label size.
        labelBaseline = topY + longTickSize + 0.8F * labelSize;
        int color = getResources().getColor(R.color.colorDescText);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeSize);
        linePaint.setColor(color);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(labelSize);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(MediaUtils.dpToPx(1.5F));
        markerPaint.setColor(Color.RED);
        markerPaint.setTextSize(labelTextSize);
        markerPaint.setTextAlign(Paint.Align.CENTER);

        // The default inset is half the width of "000:00", so a label of that width centred on
        // either end stays inside the view; setTableItems replaces it with half the width of the
        // max label.
        startX = textPaint.measureText("000:00") / 2;
    }

    private void showIndicator() {
        indicatorVisible = true;
        invalidate();
    }

    public void showIndicatorDelayed() {
        if (handler == null) {
            handler = new Handler();
        }
        if (refreshTask == null) {
            refreshTask = () -> showIndicator();
        }
        // Removing before posting restarts the one-second delay, so repeated calls keep pushing
        // the restore back.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000L);
    }

    public int getContentWidth() {
        return trackWidth;
    }

    public int getProgressX() {
        return progressX;
    }

    public float getStartX() {
        return startX;
    }

    public void hideIndicator() {
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // This does not invalidate; the split playhead appears on the next draw, and a pending
        // restore is cancelled.
        indicatorVisible = false;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawMarks(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutLabels();
        layoutMarks();
        updateProgressX();
    }

    public void setMarkItems(ArrayList<MarkItem> items) {
        marks.clear();
        marks.addAll(items);

        // The arrow is loaded once at 10 dp; until then, arrowSize is 0.
        if (arrowDrawable == null) {
            arrowDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_down, null);
            arrowSize = MediaUtils.dpToPxInt(10);
            arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
        }
        layoutMarks();
        invalidate();
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
        updateProgressX();
        invalidate();
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        this.titleFormatter = formatter;
    }

    public void setTableItems(ArrayList<LabelItem> items, String max) {
        // A non-empty max label resets the inset. Before the first layout, getWidth is 0, so
        // onSizeChanged recomputes all positions.
        if (!TextUtils.isEmpty(max)) {
            startX = textPaint.measureText(max) / 2;
        }
        labels.clear();
        labels.addAll(items);
        layoutLabels();
        layoutMarks();
        invalidate();
    }

    public interface TitleFormatter {
        String format(float progress);
    }

    static class LabelItem {
        private int x;
        private String label;
        private float anchor;

        LabelItem(String label, float anchor) {
            this.label = label;
            this.anchor = anchor;
        }
    }

    static class MarkItem {
        private int x;
        private float fraction;

        MarkItem(float fraction) {
            this.fraction = fraction;
        }
    }
}
