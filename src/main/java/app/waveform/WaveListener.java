package app.waveform;

/**
 * Hears a WaveTask, on the task's thread.
 */
public interface WaveListener {
    /** The finished waveform, or null when the file could not be decoded. */
    void onComplete(WaveData waveData);

    /** The waveform so far: the slices not yet read are 0. */
    void onProgress(WaveData waveData);
}
