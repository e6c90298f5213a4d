package com.solvavan.supersound.view.mix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import app.media.FileUtils;
import app.media.WaveCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi-track timeline: one row per MixTrack, one MixItemWaveView per MixItem, placed by
 * margins. Dragging an item moves it along its row or onto another row, a tap selects it, and
 * every edit (add, move, trim, volume) is kept as an EditStep for undo. Time runs left to right
 * from startPadding at a fixed number of px per second.
 */
public class MixGroupView extends RelativeLayout {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFFE53935};

    int startPadding;
    private int trackHeight;
    private int itemHeight;
    private float pxPerSecond;
    private int touchSlop;
    private final ArrayList<MixTrack> tracks = new ArrayList<>();
    private final ArrayList<EditStep> steps = new ArrayList<>();
    private final Paint cursorPaint = new Paint();
    private int cursorMs = -1;
    private MixChangeListener changeListener;
    private MixItem selectedItem;
    private float downX, downY;
    private boolean dragging;

    public MixGroupView(Context context) {
        super(context);
        init(context);
    }

    public MixGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        startPadding = (int) (16 * density);
        trackHeight = (int) (64 * density);
        itemHeight = (int) (56 * density);
        pxPerSecond = 50 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(2 * density);
        setWillNotDraw(false);
    }

    public int msToPx(int ms) {
        return Math.round(ms * pxPerSecond / 1000f);
    }

    public int pxToMs(int px) {
        return Math.round(px * 1000f / pxPerSecond);
    }

    public void setChangeListener(MixChangeListener listener) {
        changeListener = listener;
    }

    public ArrayList<MixTrack> getTracks() {
        return tracks;
    }

    public MixItem getSelectedItem() {
        return selectedItem;
    }

    /** The end of the latest item in ms; 0 with no items. */
    public int getDuration() {
        int duration = 0;
        for (MixTrack track : tracks) {
            for (MixItem item : track.getItems()) {
                duration = Math.max(duration, item.getIndex() + item.endMs);
            }
        }
        return duration;
    }

    /** Adds the whole file as a new track that starts at 0. */
    public void addTrack(String path, int durationMs) {
        MixItem item = addItem(tracks.size(), path, 0, 0, durationMs, durationMs, 1f, 0f, 0f);
        steps.add(EditStep.newAddStep(item));
        notifyTracksChanged();
    }

    /** Lays out the clips of a draft, each on the track of its index. */
    public void load(List<MixClip> clips) {
        for (MixClip clip : clips) {
            addItem(clip.getTrackIndex(), clip.getPath(), clip.getMixStart(), clip.getTrimStart(),
                    clip.getInPoint(), clip.getDurationMs(), clip.getVolume(), clip.getFadeIn(),
                    clip.getFadeOut());
        }
        notifyTracksChanged();
    }

    /**
     * The items as clips, track by track: startMs is the position, inPoint the length, trimStart
     * the part cut off the file's start and durationMs the file's length (all ms).
     */
    public List<MixClip> toClips() {
        List<MixClip> clips = new ArrayList<>();
        for (int t = 0; t < tracks.size(); t++) {
            for (MixItem item : tracks.get(t).getItems()) {
                MixClip clip = new MixClip(item.path, item.volume, item.fadeInSec, item.fadeOutSec,
                        item.getIndex(), item.layer, item.endMs, item.startMs + item.endMs,
                        item.startMs, false);
                clip.setName(FileUtils.getFileNameWithoutExt(item.path));
                clip.setTrackIndex(t);
                clips.add(clip);
            }
        }
        return clips;
    }

    /**
     * Here an item's startMs is the trimmed-off start of its file, endMs its length and layer the
     * file's length.
     */
    private MixItem addItem(int trackIndex, String path, int positionMs, int trimStartMs,
                            int lengthMs, int fileMs, float volume, float fadeIn, float fadeOut) {
        while (tracks.size() <= trackIndex) {
            MixTrack track = new MixTrack(COLORS[tracks.size() % COLORS.length]);
            track.rowIndex = tracks.size() * trackHeight;
            track.leftInset = startPadding;
            tracks.add(track);
        }
        MixItem item = new MixItem(this, path, trimStartMs, lengthMs, fileMs, false);
        item.volume = volume;
        item.fadeInSec = fadeIn;
        item.fadeOutSec = fadeOut;
        item.setIndex(positionMs);
        item.width = msToPx(lengthMs);
        item.height = itemHeight;
        item.trimStart = msToPx(trimStartMs);
        item.trimEnd = msToPx(fileMs);
        item.left = startPadding + msToPx(positionMs);
        tracks.get(trackIndex).addItem(item, false);
        item.createView(getContext(), WaveCache.getInstance());
        item.waveView.setOnTouchListener(this::onItemTouch);
        addView(item.waveView);
        return item;
    }

    /** Cuts the item down to lengthMs of its file from startMs, short of the next item. */
    public void trim(MixItem item, int startMs, int lengthMs) {
        int[] bounds = item.getTrack().boundsFor(item);
        if (bounds[1] != Integer.MAX_VALUE) {
            lengthMs = Math.min(lengthMs, pxToMs(bounds[1] - item.left));
        }
        if (lengthMs <= 0) return;
        steps.add(EditStep.newClipStep(item, item.getIndex(), item.startMs, item.endMs));
        item.startMs = startMs;
        item.endMs = lengthMs;
        item.updateLayout();
        item.applyLayout();
        item.getTrack().updateWidth();
        requestLayout();
        notifyItemChanged(item);
    }

    /** Volume (1 is unchanged) and fades in seconds. */
    public void setVolume(MixItem item, float volume, float fadeInSec, float fadeOutSec) {
        steps.add(EditStep.newVolumeStep(item));
        item.volume = volume;
        item.fadeInSec = fadeInSec;
        item.fadeOutSec = fadeOutSec;
        notifyItemChanged(item);
    }

    public boolean canUndo() {
        return !steps.isEmpty();
    }

    /** The label of the edit that undo would take back, 0 when there is none. */
    public int getUndoTextRes() {
        return steps.isEmpty() ? 0 : steps.get(steps.size() - 1).getTextRes();
    }

    public void undo() {
        if (steps.isEmpty()) return;
        EditStep.apply(tracks, steps.remove(steps.size() - 1), this);
        if (selectedItem != null && !selectedItem.getTrack().getItems().contains(selectedItem)) {
            selectedItem = null;
        }
        notifyTracksChanged();
    }

    /** Puts back the view of an item whose removal is undone. */
    void restoreItemView(MixItem item) {
        if (item.waveView.getParent() == null) {
            addView(item.waveView);
        }
        item.applyLayout();
        requestLayout();
    }

    /** Plays the tracks through the player from where it stands, the cursor following it. */
    public void preparePlayer(MixPlayer player) {
        int duration = getDuration();
        player.prepare(tracks, duration, msToPx(duration), startPadding);
    }

    /** onChange runs as the player starts, pauses or completes. */
    public void bindPlayer(MixPlayer player, Runnable onChange) {
        player.setCallback(new MixPlayer.PlaybackCallback() {
            @Override
            public void onStart() {
                onChange.run();
            }

            @Override
            public void onPause() {
                onChange.run();
            }

            @Override
            public void onComplete() {
                onChange.run();
            }
        });
        player.setProgressListener((pos, duration) -> {
            cursorMs = (int) pos;
            invalidate();
        });
    }

    private void select(MixItem item) {
        if (selectedItem != null) selectedItem.setSelected(false);
        selectedItem = item;
        item.setSelected(true);
        notifyItemChanged(item);
    }

    private boolean onItemTouch(View view, MotionEvent event) {
        MixItem item = MixItem.fromView(view);
        if (item == null) return false;
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // The scroll views around must not take the drag over.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                if (dragging) {
                    view.setTranslationX(dx);
                    view.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                view.setTranslationX(0);
                view.setTranslationY(0);
                if (dragging) {
                    moveItem(item, Math.round(dx), Math.round(dy));
                } else {
                    select(item);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                view.setTranslationX(0);
                view.setTranslationY(0);
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * Drops the item dx px along and onto the row nearest its new top. MixTrack decides where it
     * fits; without room it goes back where it was.
     */
    private void moveItem(MixItem item, int dx, int dy) {
        int row = Math.round((item.top + dy) / (float) trackHeight);
        row = Math.max(0, Math.min(tracks.size() - 1, row));
        int oldIndex = item.getIndex();
        int oldTrack = tracks.indexOf(item.getTrack());
        item.detach();
        if (item.tryMoveTo(tracks.get(row), Math.max(startPadding, item.left + dx))) {
            steps.add(EditStep.newMoveStep(item, oldIndex, oldTrack));
            notifyTracksChanged();
        }
        requestLayout();
    }

    private void notifyItemChanged(MixItem item) {
        if (changeListener != null) changeListener.onItemChanged(item);
    }

    private void notifyTracksChanged() {
        if (changeListener != null) changeListener.onTracksChanged(tracks);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (cursorMs >= 0) {
            float x = startPadding + msToPx(cursorMs);
            canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
        }
    }
}
