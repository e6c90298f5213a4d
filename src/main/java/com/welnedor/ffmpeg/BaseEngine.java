package com.welnedor.ffmpeg;

import android.util.Log;

import ffmpeg.FFmpegNative;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * One ffmpeg job of the ffmpeg-android library. A subclass turns its settings into one ffmpeg
 * argument list (buildCommand, program name first); run() executes it on the native ffmpeg and
 * tells observers about it with EngineEventCode values: SubSessionStart and SubSessionEnd around
 * the run, OutputProcessTime whenever the output time moves. Times are in milliseconds.
 */
public abstract class BaseEngine extends Observable {
    private static final String TAG = "BaseEngine";

    public enum EngineEventCode {
        OutputProcessTime,
        SubSessionStart,
        SubSessionEnd
    }

    protected final List<String> sources = new ArrayList<>();
    protected String output;
    protected String tempFolder;
    private final FFmpegNative ffmpeg = new FFmpegNative();
    private boolean debug;
    private Writer logWriter;
    private volatile double processTime;
    private volatile double duration;
    private volatile String currentSessionShortDesc = "";

    /** True when the native ffmpeg can run. */
    public static boolean isAvailable() {
        return FFmpegNative.isAvailable();
    }

    /** The argument list of this job, with the program name first. */
    protected abstract String[] buildCommand();

    public void setTempFolder(String tempFolder) {
        this.tempFolder = tempFolder;
    }

    public void addSource(String source) {
        sources.add(source);
    }

    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * debug sends ffmpeg's log to Logcat; a non-empty logFile receives it too (FFmpegHelper reads
     * it back after the run).
     */
    public void initialize(boolean debug, String logFile) {
        this.debug = debug;
        processTime = 0;
        duration = 0;
        if (logFile != null && !logFile.isEmpty()) {
            try {
                logWriter = new FileWriter(logFile);
            } catch (IOException e) {
                Log.w(TAG, "log file " + logFile, e);
            }
        }
    }

    /** Returns 0 on success, else ffmpeg's exit code. */
    public int run() {
        String[] command = buildCommand();
        currentSessionShortDesc = getClass().getSimpleName() + ": " + output;
        setChanged();
        notifyObservers(EngineEventCode.SubSessionStart);
        int ret = ffmpeg.run(command, new FFmpegNative.Callback() {
            @Override
            public void onLog(String line) {
                if (debug) {
                    Log.d(TAG, line);
                }
                if (logWriter != null) {
                    try {
                        logWriter.write(line);
                        logWriter.write('\n');
                    } catch (IOException e) {
                        try {
                            logWriter.close();
                        } catch (IOException ignored) {
                        }
                        logWriter = null;
                    }
                }
            }

            @Override
            public void onProgress(long timeMs, long durationMs) {
                processTime = timeMs;
                duration = durationMs;
                setChanged();
                notifyObservers(EngineEventCode.OutputProcessTime);
            }
        });
        setChanged();
        notifyObservers(EngineEventCode.SubSessionEnd);
        return ret;
    }

    public void uninitialize() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            logWriter = null;
        }
    }

    /** Stops the running job; returns 0. */
    public int stop() {
        ffmpeg.cancel();
        return 0;
    }

    public double getProcessTime() {
        return processTime;
    }

    public double getDuration() {
        return duration;
    }

    public String getCurrentSessionShortDesc() {
        return currentSessionShortDesc;
    }

    /** The first source, or null. */
    protected String source() {
        return sources.isEmpty() ? null : sources.get(0);
    }
}
