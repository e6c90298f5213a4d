package waveform;

import java.util.Arrays;

/**
 * Fixed-size ring of the latest levels. get(0) is the oldest and get(size - 1) the newest; slots
 * not yet filled read as 0.
 */
public class WaveformBuffer {

    private short[] levels;
    // index of the oldest level
    private int head;

    public WaveformBuffer(int size) {
        levels = new short[size];
    }

    /** Drops the oldest level. */
    public void add(short level) {
        levels[head] = level;
        head = (head + 1) % levels.length;
    }

    public short get(int index) {
        return levels[(head + index) % levels.length];
    }

    public void clear() {
        Arrays.fill(levels, (short) 0);
        head = 0;
    }

    /** Keeps the newest levels that fit. */
    public void resize(int size) {
        if (size == levels.length) return;
        short[] resized = new short[size];
        int keep = Math.min(size, levels.length);
        for (int i = 0; i < keep; i++) {
            resized[size - keep + i] = get(levels.length - keep + i);
        }
        levels = resized;
        head = 0;
    }
}
