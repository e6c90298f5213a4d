package app.clip;

import convert.AudioSource;

import java.io.Serializable;

/**
 * One piece of a source on an edit timeline: duration milliseconds of the source from offset,
 * less trimStart at its start and trimEnd at its end, with fade-in and fade-out times in
 * milliseconds. The duration starts as the source's (0 while unknown).
 */
public class InsertClip implements Serializable {
    private final AudioSource source;
    private long duration;
    private long offset;
    private long trimStart;
    private long trimEnd;
    private long fadeIn;
    private long fadeOut;

    public InsertClip(AudioSource source) {
        this.source = source;
        this.duration = source.getDuration();
    }

    public AudioSource getSource() {
        return source;
    }

    public String getPath() {
        return source.getPath();
    }

    public String getTitle() {
        return source.getName();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    /** The milliseconds that play: the duration less both trims. */
    public long getLength() {
        return duration - trimStart - trimEnd;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public long getFadeIn() {
        return fadeIn;
    }

    public long getFadeOut() {
        return fadeOut;
    }
}
