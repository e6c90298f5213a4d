/*
 * Builds a seekable audio timeline from a WaveView behind a MyProgressView. setDuration builds the
 * tick labels and then the marks, and setProgress(long) moves both children from a playback
 * position in milliseconds. A press near the playhead drags it, and a tap elsewhere jumps to that
 * spot; both report positions to a SeekListener in milliseconds. progress holds the last committed
 * fraction, and moves only preview it until release. As the playhead's TitleFormatter, this view
 * labels it with the duration times progress as mm:ss.
 */
package com.solvavan.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.media.MediaUtils;
import app.media.WaveCache;

import java.util.ArrayList;

import seekbar.SeekListener;

public class AudioProgressView extends FrameLayout implements MyProgressView.TitleFormatter {
    private MyProgressView progressView;
    private WaveView waveView;
    private long durationMs;
    private boolean dragging;
    private boolean seekOnBar;
    private float touchDownX;
    private float progress;
    private SeekListener seekListener;

    public AudioProgressView(Context context) {
        super(context);
        initViews();
    }


    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        progressView = new MyProgressView(getContext());
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView.setTitleFormatter(this);
        waveView = new WaveView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The wave is inset by the progress view's start offset on both sides so that it lines up
        // with the track.
        lp.leftMargin = lp.rightMargin = (int) progressView.getStartX();
        addView(waveView, 0, lp);
    }

    private int getContentWidth() {
        return progressView.getContentWidth();
    }

    private float getProgressX() {
        return progressView.getProgressX();
    }

    /**
     * Only negatives are clamped here; the caller caps the value at 1, and MyProgressView clamps
     * it again.
     */
    private void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
        setViewProgress(this.progress);
    }

    private void setViewProgress(float progress) {
        waveView.setProgress(progress);
        progressView.setProgress(progress);
    }

    @Override
    public String format(float progress) {
        return MediaUtils.formatDurationMmSs((long) (durationMs * progress));
    }

    public WaveView getWaveView() {
        return waveView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true);
            dragging = true;
            touchDownX = event.getX();
            progressView.hideIndicator();
            // A press within startX pixels of the playhead grabs it; any other press is treated as
            // a possible tap.
            seekOnBar = Math.abs(touchDownX - getProgressX()) < progressView.getStartX();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (seekOnBar) {
                // Previews the committed progress plus the drag distance over the track width. For
                // example, 0.25 plus 50 px on a 400 px track gives 0.375, clamped to 0..1 and
                // reported with the dragging flag true.
                float dragProgress = Math.max(0F, Math.min(1F, progress + (event.getX() - touchDownX) / getContentWidth()));
                setViewProgress(dragProgress);
                if (seekListener != null) {
                    seekListener.onSeek((long) (dragProgress * durationMs), durationMs, true);
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
            dragging = false;
            if (seekOnBar) {
                // The drag is committed here; a result below 0 or above 1 is clamped by
                // setProgress and the min below before the listener sees it.
                progress += (event.getX() - touchDownX) / getContentWidth();
            } else {
                // A press that moved without grabbing the playhead is neither a tap nor a seek, so
                // it only restores the indicator.
                if (event.getX() != touchDownX) {
                    progressView.showIndicatorDelayed();
                    return true;
                }
                // A tap maps x minus the track inset, over the track width, to a fraction.
                progress = (event.getX() - progressView.getStartX()) / getContentWidth();
            }
            setProgress(Math.min(progress, 1F));
            progressView.showIndicatorDelayed();
            if (seekListener != null) {
                seekListener.onSeek((long) (progress * durationMs), durationMs, false);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            requestDisallowInterceptTouchEvent(false);
            dragging = false;
            progressView.showIndicatorDelayed();
        }
        return true;
    }

    public void setDuration(long duration, ArrayList<Long> points) {
        // An unchanged duration returns early, so points passed with it are not applied; setPoints
        // updates marks on its own.
        if (this.durationMs == duration) {
            return;
        }
        this.durationMs = duration;
        int seconds = (int) (duration / 1000);

        // ticks: start, half-way and end labels with unlabeled ticks in between
        ArrayList<MyProgressView.LabelItem> items = new ArrayList<>();
        // For example, 300 s halves to 150 s at fraction 0.5, which gives unlabeled ticks at 0.25
        // and 0.75 and labels at 0, 0.5 and 1. Under 2 s, halfSecond is 0, so only an unlabeled
        // middle tick is added.
        items.add(new MyProgressView.LabelItem(seconds >= 3600 ? "00:00:00" : "00:00", 0F));
        int halfSecond = seconds / 2;
        if (halfSecond > 0) {
            long anchor = halfSecond * 1000L;
            float anchorProgress = (float) (anchor / (double) duration);
            items.add(new MyProgressView.LabelItem(null, anchorProgress / 2));
            items.add(new MyProgressView.LabelItem(MediaUtils.formatDurationMmSs(anchor), anchorProgress));
            items.add(new MyProgressView.LabelItem(null, anchorProgress + (1 - anchorProgress) / 2));
        } else {
            items.add(new MyProgressView.LabelItem(null, 0.5F));
        }
        String durationLabel = MediaUtils.formatDurationMmSs(duration);
        items.add(new MyProgressView.LabelItem(durationLabel, 1F));
        progressView.setTableItems(items, durationLabel);
        setPoints(points);
    }

    public void setOnSeekBarChangeListener(SeekListener l) {
        this.seekListener = l;
    }

    public void setPath(String path) {
        WaveCache.getInstance().loadWave(waveView, path, true);
    }

    public void setPoints(ArrayList<Long> points) {
        ArrayList<MyProgressView.MarkItem> items = new ArrayList<>();
        if (points != null) {
            for (long mi : points) {
                // Each point becomes a fraction of the duration, so durationMs must already be
                // set; setDuration stores it before calling this.
                items.add(new MyProgressView.MarkItem(mi / (float) durationMs));
            }
        }
        progressView.setMarkItems(items);
    }

    public void setProgress(long progress) {
        // Playback updates are ignored while the user drags the playhead, so it does not jump back
        // under the finger.
        if (dragging && seekOnBar) return;
        setProgress((float) (progress / (double) durationMs));
    }
}
