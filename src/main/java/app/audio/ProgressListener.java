package app.audio;

/**
 * Progress of the running ffmpeg command, in percent (0..100) of the first input's duration.
 */
public interface ProgressListener {
    void onProgress(int percent);
}
