/*
 * Runs one recording session on top of abstract capture hooks that a subclass implements.
 * configure stores the settings and opens capture, and start prepares it and resets the timing.
 * pause, resume, stop and discard call the hooks and keep the recording and paused flags and the
 * elapsed time in step; errors from configure, start, pause, resume and stop all go to fail. While
 * recording and not paused, a main-looper handler tick sends amplitude, elapsed time and file size
 * to the listener. configure must come before start, and the subclass reports the end of a
 * recording through notifyFinished.
 */
package com.solvavan.recorder;

import android.os.Handler;
import android.os.Looper;

import app.media.FileUtils;
import listener.RecorderListener;

import java.io.File;

public abstract class BaseRecorder {

    private final Handler handler;
    //    开始录制的时间戳
    private long startMillis;
    //    暂停录制的时间戳
    private long pauseStartMillis;
    //    累计暂停的毫秒
    private long pausedMillis;
    private RecorderListener listener;
    private boolean recording;
    private boolean paused;
    File outputFile;
    int audioSource;
    int sampleRate;
    int bitRate;
    int channelCount;
    int encoderFormat;
    //    录制完毕后，保存的录制时长
    private long frozenElapsed;

    /**
     * start and resume post this, and pause, stop and fail remove it. It re-posts itself every
     * 1000 / 50 = 20 ms, and the check at its top ends the loop as soon as recording stops or a
     * pause begins.
     */
    private final Runnable amplitudeTicker = new Runnable() {
        @Override
        public void run() {
            if (!recording || paused) return;
            dispatchAmplitude(currentAmplitude());
            handler.postDelayed(this, 1000 / 50);
        }
    };

    private void dispatchAmplitude(short amplitude) {
        if (listener != null) {
            listener.onProgress(amplitude, elapsedMillis(), fileSize());
        }
    }

    /**
     * Elapsed time is the wall clock minus the start time minus the total pause time. For example,
     * with a start at 10 000, 2 000 ms paused in total and the clock at 15 000, the result is 3
     * 000 ms. While paused, the pause start stands in for the clock, so the time stands still. A
     * non-zero value frozen by stop takes precedence, and start resets it to 0.
     */
    private long elapsedMillis() {
        if (frozenElapsed == 0) {
            if (isPaused()) {
                return pauseStartMillis - startMillis - pausedMillis;
            }
            return System.currentTimeMillis() - startMillis - pausedMillis;
        } else {
            return frozenElapsed;
        }
    }

    /**
     * Errors here are reported as type 0, which fail does not retry, so a configure error cannot
     * loop back into configure.
     */
    private void openCapture() {
        try {
            configureCapture(audioSource, sampleRate, bitRate, channelCount, encoderFormat);
        } catch (Exception e) {
            fail(0, e.getMessage());
        }
    }

    abstract void releaseCapture() throws Exception;

    abstract void resumeCapture() throws Exception;

    abstract void prepareCapture() throws Exception;

    abstract void stopCapture() throws Exception;

    abstract short currentAmplitude();

    /**
     * Returns the bytes written to disk so far, or 0 when there is no output file.
     */
    long fileSize() {
        return outputFile == null ? 0 : outputFile.length();
    }

    public BaseRecorder() {
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return recording;
    }

    void notifyFinished() {
        // A recording discarded or failed while its read thread ran has no file left by now, and
        // is not reported as saved.
        if (listener != null && outputFile != null && outputFile.exists()) {
            listener.onSaved(outputFile, fileSize(), elapsedMillis());
        }
    }

    abstract boolean pauseCapture() throws Exception;

    /**
     * The listener hears the error before the file is deleted and the state is reset. Except after
     * a configure error, capture is then configured again with the same settings, so start can be
     * called again. Error types: 0 configure, 1 start, 2 pause, resume, stop or a failed write.
     */
    void fail(int type, String msg) {
        if (listener != null) {
            listener.onError(type, msg);
        }

        if (outputFile != null && outputFile.exists()) {
            FileUtils.delete(outputFile);
        }

        handler.removeCallbacks(amplitudeTicker);
        try {
            releaseCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recording = false;
        paused = false;
        // Capture is reopened with the stored settings so the recorder can start again; type 0 is
        // excluded because configuring is what just failed.
        if (type != 0) {
            openCapture();
        }
    }

    abstract void configureCapture(int audioSource, int sampleRate, int bitRate, int channelCount, int encoderFormat) throws Exception;

    /**
     * The flag, the ticker and the pause timestamp change only when the subclass reports that the
     * pause took effect. pauseStartMillis feeds both elapsedMillis while paused and the pause
     * total in resume.
     */
    public void pause() {
        try {
            if (pauseCapture()) {
                paused = true;
                handler.removeCallbacks(amplitudeTicker);
                pauseStartMillis = System.currentTimeMillis();
                if (listener != null) {
                    listener.onPaused();
                }
            }
        } catch (Exception e) {
            fail(2, e.getMessage());
        }
    }

    /**
     * The listener and file reference are dropped first, so the discard below stops capture
     * without deleting the file and sends no callback. releaseCapture then runs even when nothing
     * was recording.
     */
    public void destroy() {
        listener = null;
        outputFile = null;
        discard();
        try {
            releaseCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            resumeCapture();
            paused = false;
            handler.post(amplitudeTicker);
            // Adds the length of the last pause to the total. For example, a pause at 20 000 and a
            // resume at 23 000 add 3 000 ms. The zero check skips this when no pause was recorded.
            if (pauseStartMillis != 0) {
                pausedMillis += System.currentTimeMillis() - pauseStartMillis;
                pauseStartMillis = 0;
            }

            if (listener != null) {
                listener.onStarted();
            }
        } catch (Exception e) {
            fail(2, e.getMessage());
        }
    }

    public final void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * The settings stay in fields so that fail can reopen capture with the same values after a
     * start, pause, resume or stop error.
     */
    public void configure(int audioSource, int sampleRate, int bitRate, int channelCount, int encoderFormat, File outputFile) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.channelCount = channelCount;
        this.encoderFormat = encoderFormat;
        this.outputFile = outputFile;
        openCapture();
    }

    public void start() {
        try {
            // prepareCapture runs first; if it throws, the timing fields and flags stay as they
            // were and fail(1) reports the error.
            prepareCapture();
            frozenElapsed = 0;
            pauseStartMillis = 0;
            pausedMillis = 0;
            startMillis = System.currentTimeMillis();
            recording = true;
            paused = false;
            handler.post(amplitudeTicker);

            if (listener != null) {
                listener.onStarted();
            }
        } catch (Exception e) {
            fail(1, e.getMessage());
        }
    }

    public void stop() {
        try {
            // Ticking stops and the elapsed time is frozen before the capture stops, so onSaved
            // later reports this value.
            recording = false;
            handler.removeCallbacks(amplitudeTicker);
            frozenElapsed = elapsedMillis();
            if (listener != null) {
                listener.onStopped();
            }
            stopCapture();
            releaseCapture();
            paused = false;
        } catch (Exception e) {
            fail(2, e.getMessage());
        }
    }

    /**
     * This acts only while recording. Errors are printed instead of being passed to fail, so the
     * listener hears no error from a discard.
     */
    public void discard() {
        try {
            if (isRunning()) {
                stopCapture();
                releaseCapture();
                recording = false;
                paused = false;
                if (outputFile != null && outputFile.exists()) {
                    FileUtils.delete(outputFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
