/*
 * Backend contract for running FFmpeg arguments: availability, supported extensions, command
 * wrapping, execution, cancellation and progress.
 */
package app.audio;

import java.util.HashSet;
import java.util.List;

public interface FfmpegEngine {

    void setProgressListener(ProgressListener progressListener);

    HashSet<String> getSupportedExtensions();

    boolean execute(String[] tokens);

    void cancel();

    String getEngineName();

    boolean isAvailable();

    List<String> buildCommand(List<String> commandParts);
}
