package com.solvavan.supersound.view.jumpcut;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import v89.solvavan.supersound.R;

/**
 * A clip's timeline with cuts on it. A tap places the marker, addCut() puts a cut around it, and
 * a cut's handles resize it. Cuts stay inside the timeline (the view less its left and right
 * padding) and never overlap: a handle stops at the neighbouring cut.
 */
public class JumpCutView extends View implements Section.SectionListener {
    private final Section.SectionFactory factory;
    private final List<Section> sections = new ArrayList<>();
    private final DrawableIndicator marker = new DrawableIndicator();
    private final FillRect track = new FillRect(0xFF37474F);
    private long duration;
    private int markerX = -1;
    private Section dragged;
    private int lastX;

    public JumpCutView(Context context) {
        this(context, null);
    }

    public JumpCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JumpCutView);
        factory = new Section.SectionFactory(context, ta);
        ta.recycle();
        marker.setDrawable(ContextCompat.getDrawable(context, R.drawable.jump_cut_marker));
    }

    /** The clip's length in milliseconds, which the timeline spans. */
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * Adds a cut of a fifth of the timeline centred on the marker, shortened where it would
     * reach a neighbouring cut. False when the marker is on a cut or there is no room.
     */
    public boolean addCut() {
        int width = getTimelineRight() - getTimelineLeft();
        if (width <= 0) {
            return false;
        }
        int left = Math.max(markerX - width / 10, getTimelineLeft());
        int right = Math.min(markerX + width / 10, getTimelineRight());
        for (Section section : sections) {
            Rect rect = section.getRect();
            if (rect.left <= markerX && markerX <= rect.right) {
                return false;
            }
            if (rect.right < markerX) {
                left = Math.max(left, rect.right);
            } else {
                right = Math.min(right, rect.left);
            }
        }
        int minWidth = Math.max(1, width / 50);
        if (right - left < minWidth) {
            return false;
        }
        Section section = factory.create(false, minWidth, 0);
        section.setListener(this);
        section.setRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        sections.add(section);
        Collections.sort(sections);
        invalidate();
        return true;
    }

    /** The cuts in order, each as its start and end in milliseconds. */
    public List<long[]> getCuts() {
        List<long[]> cuts = new ArrayList<>(sections.size());
        for (Section section : sections) {
            cuts.add(new long[]{toTime(section.getRect().left), toTime(section.getRect().right)});
        }
        return cuts;
    }

    private long toTime(int x) {
        int width = getTimelineRight() - getTimelineLeft();
        long time = Math.round((double) (x - getTimelineLeft()) * duration / width);
        return Math.max(0, Math.min(duration, time));
    }

    private int getTimelineLeft() {
        return getPaddingLeft();
    }

    private int getTimelineRight() {
        return getWidth() - getPaddingRight();
    }

    private void placeMarker(int x) {
        markerX = Math.max(getTimelineLeft(), Math.min(getTimelineRight(), x));
        marker.setPosition(markerX - marker.getWidth() / 2, getPaddingTop());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        track.setRect(getTimelineLeft(), getPaddingTop(), getTimelineRight(), h - getPaddingBottom());
        placeMarker(markerX < 0 ? (getTimelineLeft() + getTimelineRight()) / 2 : markerX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        track.draw(canvas);
        for (Section section : sections) {
            section.draw(canvas);
        }
        marker.draw(canvas);
    }

    /** A press on a handle drags it; a press elsewhere places the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (Section section : sections) {
                    if (section.touch(x, y) && dragged == null) {
                        dragged = section;
                    } else {
                        section.resetSliders();
                    }
                }
                if (dragged == null) {
                    placeMarker(x);
                }
                lastX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.drag(x - lastX, 0);
                    lastX = x;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.resetSliders();
                    dragged = null;
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** An edge that would pass its bound (the neighbouring cut or the timeline's end) stops on it. */
    @Override
    public int checkResize(Section section, int type, int diff) {
        Rect rect = section.getRect();
        int index = sections.indexOf(section);
        if (type == 0) {
            int bound = index > 0 ? sections.get(index - 1).getRect().right : getTimelineLeft();
            if (rect.left + diff < bound) {
                section.setRect(bound, rect.top, rect.right, rect.bottom);
                return 0;
            }
        } else {
            int bound = index < sections.size() - 1 ? sections.get(index + 1).getRect().left : getTimelineRight();
            if (rect.right + diff > bound) {
                section.setRect(rect.left, rect.top, bound, rect.bottom);
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void onResized(Section section, int type) {
        invalidate();
    }

    @Override
    public boolean onRepeat(Section section, int type, int dx) {
        return false;
    }

    @Override
    public void onMoved(Section section, int type, int dx) {
        invalidate();
    }
}
