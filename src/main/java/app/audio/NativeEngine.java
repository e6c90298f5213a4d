package app.audio;

import android.util.Log;

import ffmpeg.FFmpegNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Runs argument lists in-process on the native ffmpeg library, as ffmpeg's main would take them
 * (the program name first). It lists the formats it is known to read, and FfmpegAudioEditor puts
 * it first only when every input is one of them.
 */
public class NativeEngine implements FfmpegEngine {
    private static final String TAG = "NativeEngine";
    private static final HashSet<String> EXTENSIONS = new HashSet<>(Arrays.asList(
            ".mp3", ".wav", ".aac", ".m4a", ".flac", ".ogg", ".opus", ".amr", ".wma",
            ".mp4", ".3gp", ".mkv", ".mov", ".webm"));

    private final FFmpegNative ffmpeg = new FFmpegNative();
    private ProgressListener progressListener;

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public HashSet<String> getSupportedExtensions() {
        return EXTENSIONS;
    }

    @Override
    public boolean execute(String[] tokens) {
        int ret = ffmpeg.run(tokens, new FFmpegNative.Callback() {
            @Override
            public void onLog(String line) {
                Log.d(TAG, line);
            }

            @Override
            public void onProgress(long timeMs, long durationMs) {
                if (progressListener != null && durationMs > 0) {
                    progressListener.onProgress((int) Math.min(100, timeMs * 100 / durationMs));
                }
            }
        });
        return ret == 0;
    }

    @Override
    public void cancel() {
        ffmpeg.cancel();
    }

    /** The engine's name, reported as handle_by. */
    @Override
    public String getEngineName() {
        return "native";
    }

    @Override
    public boolean isAvailable() {
        return FFmpegNative.isAvailable();
    }

    @Override
    public List<String> buildCommand(List<String> commandParts) {
        List<String> command = new ArrayList<>(commandParts.size() + 1);
        command.add("ffmpeg");
        command.addAll(commandParts);
        return command;
    }
}
