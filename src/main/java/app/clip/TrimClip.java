package app.clip;

import convert.AudioSource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the join list, made from a clip: its source, duration, trims and fades (all in
 * milliseconds), plus the pieces inserted into it, empty while it is played whole.
 */
public class TrimClip implements Serializable {
    private final AudioSource source;
    private final long duration;
    private final long trimStart;
    private final long trimEnd;
    private final long fadeIn;
    private final long fadeOut;
    private final ArrayList<InsertClip> inserts = new ArrayList<>();

    public TrimClip(InsertClip clip) {
        source = clip.getSource();
        duration = clip.getDuration();
        trimStart = clip.getTrimStart();
        trimEnd = clip.getTrimEnd();
        fadeIn = clip.getFadeIn();
        fadeOut = clip.getFadeOut();
    }

    public AudioSource getSource() {
        return source;
    }

    public String getTitle() {
        return source.getName();
    }

    public long getDuration() {
        return duration;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    /** The milliseconds that play: the kept parts' lengths, or without parts the duration less both trims. */
    public int getLength() {
        long length = inserts.isEmpty() ? duration - trimStart - trimEnd : 0;
        for (InsertClip part : inserts) {
            length += part.getLength();
        }
        return (int) length;
    }

    public long getFadeIn() {
        return fadeIn;
    }

    public long getFadeOut() {
        return fadeOut;
    }

    public ArrayList<InsertClip> getInserts() {
        return inserts;
    }
}
