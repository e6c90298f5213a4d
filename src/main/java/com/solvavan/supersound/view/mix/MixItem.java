/*
 * Models one audio clip placed on the mix timeline and keeps it in step with its on-screen wave
 * view. Millisecond values become pixel geometry through the container's msToPx, and pixel
 * positions become a millisecond index through pxToMs. The results are written into RelativeLayout
 * margins and width. The item sits on at most one MixTrack, which sets itself as the item's track
 * when it accepts the item. createView must run before any method that touches waveView.
 */
package com.solvavan.supersound.view.mix;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.media.FileUtils;
import app.media.WaveCache;

import v89.solvavan.supersound.R;

public class MixItem {
    float fadeOutSec, fadeInSec;
    String path;
    int startMs, endMs;
    int layer;
    boolean locked;
    private int index;      // 绘制放置的位置
    int trimStart, trimEnd; //相对起始位置
    /**
     * Pixel x where the untrimmed waveform starts, which is left minus trimStart; for example,
     * left 300 and trimStart 40 give 260.
     */
    int waveLeft;
    int width, height;
    int left, top;
    MixItemWaveView waveView;
    float volume = 1.0f;// 0 ~ 1
    private int sampleStart, sampleLength;
    private String waveformPath;
    private boolean selected;
    private MixTrack track;
    private final MixGroupView container;

    MixItem(MixGroupView container, String path, int startMs, int endMs, int layer, boolean locked) {
        this.path = path;
        this.startMs = startMs;
        this.endMs = endMs;
        this.layer = layer;
        this.locked = locked;
        this.container = container;
    }

    private void bindView(MixItemWaveView view) {
        waveView = view;
        // fromView reads this tag to map a touched view back to its item; views without it yield
        // null.
        view.setTag(R.id.mix_item_tag, this);
        if (track != null)
            waveView.setActionColor(track.getColor());
    }

    static MixItem fromView(View view) {
        if (view != null) {
            Object item = view.getTag(R.id.mix_item_tag);
            if (item instanceof MixItem) {
                return (MixItem) item;
            }
        }
        return null;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    void setWidth(int magWidth) {
        width = magWidth;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) waveView.getLayoutParams();
        lp.width = magWidth;
    }

    void setLeft(int left) {
        this.left = left;
        waveLeft = this.left - trimStart;
        // index is recomputed in ms from the pixel offset past the container's start padding, so
        // left and index always change together here.
        index = container.pxToMs(this.left - container.startPadding);
    }

    void detach() {
        if (track != null) track.removeItem(this);
    }

    /**
     * Requires waveView. The destination track may push the item right if its left falls inside
     * another item, and the final left reaches the margins only when the track accepts the item.
     */
    boolean tryMoveTo(MixTrack dst, int left) {
        setLeft(left);
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) waveView.getLayoutParams();
        if (dst.addItem(this, true)) {
            lp.leftMargin = this.left;
            lp.topMargin = top;
            return true;
        } else {
            // reset
            setLeft(lp.leftMargin);
            if (track != null) track.addItem(this, false);
            return false;
        }
    }

    void createView(Context context, WaveCache cache) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        MixItemWaveView view = new MixItemWaveView(context);
        view.setLongClickable(true);
        view.setLayoutParams(lp);
        bindView(view);
        // The label is the file name without its extension.
        view.setData(FileUtils.getFileNameWithoutExt(path), trimStart, width, trimEnd, height);
        if (cache != null) {
            cache.loadWave(view, path, false);
        }
    }

    public int getEndMs() {
        return endMs;
    }

    public float getFadeInSec() {
        return fadeInSec;
    }

    public float getFadeOutSec() {
        return fadeOutSec;
    }

    public MixTrack getTrack() {
        return track;
    }

    public int getSampleStart() {
        return sampleStart;
    }

    public int getSampleLength() {
        return sampleLength;
    }

    public String getWaveformPath() {
        return waveformPath;
    }

    public String getPath() {
        return path;
    }

    public int getStartMs() {
        return startMs;
    }

    public int getIndex() {
        return index;
    }

    public int getLayer() {
        return layer;
    }

    public float getVolume() {
        return volume;
    }

    boolean coversPosition(int pxFromLeft) {
        return pxFromLeft >= left && pxFromLeft < left + width;
    }

    public boolean isSelected() {
        return selected;
    }

    void applyLayout() {
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) waveView.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = width;
    }

    void removeFromTrack() {
        // Unlike detach, this assumes the item is on a track; a null track throws
        // NullPointerException.
        track.removeItem(this);
    }

    public void setTrack(MixTrack track) {
        this.track = track;
    }

    public void setTrimStart(int trimStartPx) {
        this.trimStart = trimStartPx;
        // Pushes the new trim into the view, so waveView must already exist.
        waveView.setData(FileUtils.getFileNameWithoutExt(path), trimStart, width, trimEnd, height);
    }

    public void setSampleStart(int sampleStart) {
        this.sampleStart = sampleStart;
    }

    public void setSampleLength(int sampleLength) {
        this.sampleLength = sampleLength;
    }

    public void setWaveformPath(String waveformPath) {
        this.waveformPath = waveformPath;
    }

    // update by timeline size
    public void updateLayout() {
        // All four values are msToPx conversions: width from endMs, trimEnd from layer, trimStart
        // from startMs, and left from index plus startPadding.
        width = container.msToPx(endMs);
        trimEnd = container.msToPx(layer);
        setTrimStart(container.msToPx(startMs));
        left = container.startPadding + container.msToPx(index);
        waveLeft = left - trimStart;
    }

    public void setSelected(boolean select) {
        selected = select;
        waveView.setSelected(select);
    }
}
