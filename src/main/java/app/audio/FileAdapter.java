package app.audio;

import com.welnedor.ffmpeg.BaseEngine;
import com.welnedor.ffmpeg.FFmpegCmd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Runs argument lists through the ffmpeg-android library's FFmpegCmd engine. It takes any input,
 * since ffmpeg probes the content rather than the name, so it lists no extensions; it is the
 * fallback engine, and the first one for inputs NativeEngine does not list.
 */
public class FileAdapter implements FfmpegEngine, Observer {
    private ProgressListener progressListener;
    private volatile FFmpegCmd current;

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public HashSet<String> getSupportedExtensions() {
        return new HashSet<>();
    }

    @Override
    public boolean execute(String[] tokens) {
        FFmpegCmd cmd = new FFmpegCmd();
        current = cmd;
        cmd.addObserver(this);
        cmd.initialize(false, "");
        cmd.setArrayCommand(tokens);
        int ret = cmd.run();
        cmd.uninitialize();
        cmd.deleteObserver(this);
        current = null;
        return ret == 0;
    }

    @Override
    public void cancel() {
        FFmpegCmd cmd = current;
        if (cmd != null) {
            cmd.stop();
        }
    }

    /** The engine's name, reported as handle_by. */
    @Override
    public String getEngineName() {
        return "ffmpeg-android";
    }

    @Override
    public boolean isAvailable() {
        return BaseEngine.isAvailable();
    }

    @Override
    public List<String> buildCommand(List<String> commandParts) {
        List<String> command = new ArrayList<>(commandParts.size() + 1);
        command.add("ffmpeg");
        command.addAll(commandParts);
        return command;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg == BaseEngine.EngineEventCode.OutputProcessTime && progressListener != null) {
            BaseEngine engine = (BaseEngine) o;
            double duration = engine.getDuration();
            if (duration > 0) {
                progressListener.onProgress((int) Math.min(100, engine.getProcessTime() * 100 / duration));
            }
        }
    }
}
