/*
 * Holds one clip's playback parameters as a value object and prints them as a comma-separated
 * line. The constructor sets the timing, volume, fade and mute values, while name, track index and
 * layer are filled in later through setters. The timeline start is reported relative to a static
 * origin shared by every MixClip.
 */
package com.solvavan.supersound.view.mix;

public class MixClip {
    /**
     * Shared by all instances; getMixStart subtracts it, so a clip at startMs 5000 with mixOrigin
     * 2000 reports 3000.
     */
    static int mixOrigin;
    private String path;
    private String name;
    private int startMs;
    private int inPoint;
    private int outPoint;
    private int trackIndex;
    private int layer;
    private float volume;
    private float fadeIn, fadeOut;
    private int trimStart;
    private int durationMs;
    private boolean muted;

    public MixClip(String path, float volume, float fadeIn, float fadeOut, int startMs, int durationMs, int inPoint, int outPoint, int trimStart, boolean muted) {
        this.path = path;
        this.volume = volume;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.startMs = startMs;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.durationMs = durationMs;
        this.trimStart = trimStart;
        this.muted = muted;
    }

    public int getMixStart() {
        return startMs - mixOrigin;
    }

    public int getInPoint() {
        return inPoint;
    }

    public float getFadeIn() {
        return fadeIn;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getLayer() {
        return layer;
    }

    public String getName() {
        return name;
    }


    public String getPath() {
        return path;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getOutPoint() {
        return outPoint;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // The field order is fixed: trimStart, startMs, durationMs, in and out points, muted,
        // volume, fades, name, trackIndex, layer, then path. A name that was never set prints as
        // "null".
        return trimStart + "," + startMs + "," + durationMs + "," + inPoint + ","
                + outPoint + "," + muted + "," + volume + "," + fadeIn + ","
                + fadeOut + "," + name + "," + trackIndex + "," + layer + "," + path;
    }
}
