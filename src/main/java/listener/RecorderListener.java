package listener;

import java.io.File;

/**
 * Recorder events. BaseRecorder fires them, RecorderManager passes them on to its own listeners
 * (AudioRecorderService, VoiceRecorderActivity). All arrive on the main thread.
 */
public interface RecorderListener {

    /** About 50 times a second while recording: level 0..159, elapsed time without pauses, bytes written. */
    void onProgress(short amplitude, long elapsedMillis, long fileSize);

    /** Recording started or resumed. */
    void onStarted();

    void onPaused();

    /** Capture is stopping; onSaved follows once the file is complete. */
    void onStopped();

    /** Type 0 configure, 1 start, 2 pause, resume or stop. */
    void onError(int type, String msg);

    /** The encoder has closed the file: its size in bytes and the recorded time without pauses. */
    void onSaved(File file, long size, long duration);
}
