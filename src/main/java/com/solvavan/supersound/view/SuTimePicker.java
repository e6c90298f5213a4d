package com.solvavan.supersound.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks a time range on a media timeline with a start and an end handle, and shows the play
 * position between them. Times going in are milliseconds; the times it reports, and
 * getStartTime/getEndTime, are seconds. The start and end times are written under the track; a
 * tap on one of them is reported to the OnTimeClickListener.
 */
public class SuTimePicker extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    private short[] samples;
    /** Smallest step of the handles, in ms. */
    private int unit = 100;
    /** Length of the media, in ms. */
    private long total;
    /** Longest range that can be picked, in ms; 0 or less means no limit. */
    private long maxLength;
    private long startMs;
    private long endMs;
    private long playMs;
    /** 1 while the start handle is dragged, 2 for the end handle, 0 otherwise. */
    private int dragging;

    private OnSeekChangeListener seekChangeListener;
    private PickerTimeListener pickerTimeListener;
    private OnTimeClickListener timeClickListener;

    public SuTimePicker(Context context) {
        this(context, null);
    }

    public SuTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0xFFE0E0E0);
        rangePaint.setColor(0x551E88E5);
        handlePaint.setColor(0xFF1E88E5);
        handlePaint.setStrokeWidth(dp(3));
        cursorPaint.setColor(0xFFFF7043);
        cursorPaint.setStrokeWidth(dp(2));
        wavePaint.setColor(0xFF90A4AE);
        wavePaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Samples drawn behind the range (null for none) and the handles' step in ms.
     */
    public void setData(short[] samples, int unit) {
        this.samples = samples;
        if (unit > 0) {
            this.unit = unit;
        }
        invalidate();
    }

    /**
     * Runs the task once the view has a size: now if it already has one, otherwise after layout.
     */
    public void runWhenReady(Runnable task) {
        if (getWidth() > 0) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && !pendingTasks.isEmpty()) {
            ArrayList<Runnable> tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(96), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * The timeline spans 0..total ms, and a range may be at most max ms long.
     */
    public void setLimitRang(int total, int max) {
        this.total = Math.max(0, total);
        this.maxLength = max;
        endMs = Math.min(endMs, this.total);
        startMs = Math.min(startMs, endMs);
        invalidate();
    }

    /**
     * Moves the start handle (isStart) or the end handle to time ms. The index names the range and
     * is not used: there is one.
     */
    public void setCurrentTime(int index, long time, boolean isStart) {
        moveHandle(isStart, time, false);
    }

    public void setPlayPosition(long position) {
        playMs = position;
        invalidate();
    }

    public float getStartTime() {
        return startMs / 1000f;
    }

    public float getEndTime() {
        return endMs / 1000f;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
    }

    public void setPickerTimeListener(PickerTimeListener listener) {
        this.pickerTimeListener = listener;
    }

    public void setOnTimeClickListener(OnTimeClickListener listener) {
        this.timeClickListener = listener;
    }

    private void moveHandle(boolean isStart, long time, boolean fromUser) {
        time = Math.max(0, Math.min(total, Math.round(time / (double) unit) * unit));
        if (isStart) {
            startMs = Math.min(time, endMs);
            if (maxLength > 0 && endMs - startMs > maxLength) {
                endMs = Math.min(total, startMs + maxLength);
            }
        } else {
            endMs = Math.max(time, startMs);
            if (maxLength > 0 && endMs - startMs > maxLength) {
                startMs = Math.max(0, endMs - maxLength);
            }
        }
        if (pickerTimeListener != null) {
            pickerTimeListener.onPickerTime(0, getStartTime(), getEndTime(), isStart, fromUser);
        }
        // A play position left outside the range goes back to its start; the picker reports that
        // move itself, so fromUser is false.
        if (playMs < startMs || playMs > endMs) {
            playMs = startMs;
            if (seekChangeListener != null) {
                seekChangeListener.onSeekChange((int) playMs, false);
            }
        }
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + dp(12);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - dp(12);
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - textPaint.getTextSize() - dp(8);
    }

    private float timeToX(long time) {
        return total <= 0 ? trackLeft()
                : trackLeft() + (trackRight() - trackLeft()) * time / (float) total;
    }

    private long xToTime(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) return 0;
        return (long) ((x - trackLeft()) / width * total);
    }

    private static String format(long ms) {
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, (ms / 1000) % 60, (ms % 1000) / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop() + dp(4);
        float bottom = trackBottom();
        float left = trackLeft();
        float right = trackRight();
        canvas.drawRect(left, top, right, bottom, trackPaint);
        if (samples != null && samples.length > 0) {
            int max = 1;
            for (short s : samples) max = Math.max(max, Math.abs((int) s));
            float center = (top + bottom) / 2f;
            float scale = (bottom - top) / 2f / max;
            float step = (right - left) / samples.length;
            for (int i = 0; i < samples.length; i++) {
                float x = left + i * step;
                float h = Math.abs((int) samples[i]) * scale;
                canvas.drawLine(x, center - h, x, center + h, wavePaint);
            }
        }
        float startX = timeToX(startMs);
        float endX = timeToX(endMs);
        canvas.drawRect(startX, top, endX, bottom, rangePaint);
        canvas.drawLine(startX, top, startX, bottom, handlePaint);
        canvas.drawLine(endX, top, endX, bottom, handlePaint);
        canvas.drawCircle(startX, bottom, dp(6), handlePaint);
        canvas.drawCircle(endX, bottom, dp(6), handlePaint);
        float playX = timeToX(playMs);
        canvas.drawLine(playX, top, playX, bottom, cursorPaint);

        float textY = getHeight() - getPaddingBottom() - dp(2);
        canvas.drawText(format(startMs), left, textY, textPaint);
        String end = format(endMs);
        canvas.drawText(end, right - textPaint.measureText(end), textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || total <= 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getY() > trackBottom() + dp(6)) {
                    // A tap on the time labels: the left half is the start time, the right the end.
                    boolean isStart = x < getWidth() / 2f;
                    if (timeClickListener != null) {
                        timeClickListener.onTimeClick(0, isStart ? getStartTime() : getEndTime(),
                                getEndTime() - getStartTime(), isStart);
                    }
                    dragging = 0;
                    return true;
                }
                dragging = Math.abs(x - timeToX(startMs)) <= Math.abs(x - timeToX(endMs)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveHandle(dragging == 1, xToTime(x), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0) {
                    moveHandle(dragging == 1, xToTime(x), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSeekChangeListener {
        /** Position in ms. */
        void onSeekChange(int position, boolean fromUser);
    }

    public interface PickerTimeListener {
        /** Times in seconds; showStart is true when the start handle moved. */
        void onPickerTime(int index, float start, float end, boolean showStart, boolean fromUser);
    }

    public interface OnTimeClickListener {
        /** time is the tapped handle's time and duration the range length, both in seconds. */
        void onTimeClick(int index, float time, float duration, boolean isStart);
    }
}
