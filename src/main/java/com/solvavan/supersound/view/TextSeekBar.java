/*
 * Pairs a seek bar with a label at its end and keeps the label in step with the progress, which
 * lives only in the inner SeekBar. A drag (through onProgressChanged), setProgress, setMax and a
 * new listener all end in updateLabel, which reads the progress back and asks the listener for the
 * text, or shows the bare number without one.
 */
package com.solvavan.supersound.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar with a label beside it. The listener turns each progress value into the label text,
 * and is asked again whenever the progress, the max or the listener changes.
 */
public class TextSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final TextView label;
    private OnTextSeekBarChangeListener listener;

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new AppCompatSeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        label = new TextView(context);
        // Three ems minimum and end gravity keep the label's width, and so the bar's, steady while
        // short texts such as 9 and 10 change.
        label.setMinEms(3);
        label.setGravity(Gravity.END);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(this);
        // Must follow creating the label; with no listener yet it shows the starting progress as a
        // number.
        updateLabel(false);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
        updateLabel(false);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setProgress(int progress) {
        // SeekBar.setProgress already reports a change through onProgressChanged, so one call can
        // ask the listener twice; the listener should only build text.
        seekBar.setProgress(progress);
        updateLabel(false);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnTextSeekBarChangeListener(OnTextSeekBarChangeListener listener) {
        this.listener = listener;
        updateLabel(false);
    }

    private void updateLabel(boolean fromUser) {
        int progress = seekBar.getProgress();
        label.setText(listener == null ? String.valueOf(progress)
                : listener.onProgressChanged(this, progress, fromUser));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateLabel(fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns the label text for the given progress.
     */
    public interface OnTextSeekBarChangeListener {
        String onProgressChanged(TextSeekBar seekBar, int progress, boolean fromUser);
    }
}
