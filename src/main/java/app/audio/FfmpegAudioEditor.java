/*
 * Implements AudioEditor by turning each request into an FFmpeg argument list through
 * FfmpegCommands and handing it to an ordered chain of FfmpegEngine backends. The constructor
 * fixes the chain order once: the native engine goes first only if it supports the extension of
 * every given path. executeCommand walks the chain, lets each available engine wrap the arguments
 * with buildCommand, and stops at the first engine whose execute succeeds, recording its name. It
 * deletes the output file after each failed attempt. The cancelled flag is shared between cancel()
 * and executeCommand, and the progress listener is forwarded to every engine.
 */
package app.audio;

import app.media.FileUtils;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs each command on its engines in order until one succeeds. getEngineName reports the name
 * of the engine that last succeeded.
 */
public class FfmpegAudioEditor implements AudioEditor {
    private boolean cancelled;
    private String engineName;
    /**
     * Holds exactly two engines, and their order is the fallback order used by executeCommand. The
     * list is filled once in the constructor and never changed afterwards.
     */
    private final ArrayList<FfmpegEngine> ffmpegEngines = new ArrayList<>(2);

    /**
     * input lists the paths the caller plans to process, and only their extensions matter. Paths
     * without an extension are ignored, so calling with no paths at all puts the native engine
     * first.
     */
    public FfmpegAudioEditor(String... input) {
        NativeEngine nativeEngine = new NativeEngine();
        FileAdapter fileAdapter = new FileAdapter();
        if (supportsAllExtensions(nativeEngine, input)) {
            ffmpegEngines.add(nativeEngine);
            ffmpegEngines.add(fileAdapter);
        } else {
            ffmpegEngines.add(fileAdapter);
            ffmpegEngines.add(nativeEngine);
        }
    }

    /**
     * Copies the raw list returned by an engine's buildCommand into an array, casting every
     * element to String, because execute takes String[].
     */
    private String[] toStringArray(List list) {
        String[] elements = new String[list.size()];
        int index = 0;
        while (index < list.size()) {
            elements[index] = (String)list.get(index);
            index++;
        }
        return elements;
    }

    /**
     * A null list, as buildConcatArgs can return, fails without running anything. cancelled is
     * reset at the start, then checked before each engine, so cancel() stops the chain only
     * between engines. On failure engineName keeps its previous value.
     */
    private boolean executeCommand(List data, String output) {
        if (data == null) {
            return false;
        }
        cancelled = false;
        for (FfmpegEngine ffmpegEngine : ffmpegEngines) {
            if (cancelled) {
                cancelled = false;
                return false;
            }
            if (ffmpegEngine.isAvailable()) {
                String[] arguments = toStringArray(ffmpegEngine.buildCommand(data));
                if (ffmpegEngine.execute(arguments)) {
                    // This is the only place engineName is written, so it stays null until the
                    // first successful command.
                    engineName = ffmpegEngine.getEngineName();
                    return true;
                }
            }
            // Removes whatever a failed or skipped engine may have left at the output path, so the
            // next engine starts fresh and an overall failure leaves no partial file behind.
            FileUtils.delete(new File(output));
        }
        return false;
    }

    /**
     * Returns the suffix from the last dot, dot included and lower-cased with a fixed locale, so
     * "Song.MP3" gives ".mp3". Returns null for a null path or one without a dot.
     */
    private String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        int lastDotIndex = path.lastIndexOf(".");
        if (lastDotIndex == -1) {
            return null;
        }
        return path.substring(lastDotIndex).toLowerCase(Locale.ENGLISH);
    }

    /**
     * A path without an extension never disqualifies the engine, but any extension missing from
     * getSupportedExtensions does. A match needs the set to store extensions in the same
     * dot-prefixed lower-case form that getFileExtension produces.
     */
    private boolean supportsAllExtensions(FfmpegEngine ffmpegEngine, String... inputs) {
        for (String input : inputs) {
            String extension = getFileExtension(input);
            if (extension != null && !ffmpegEngine.getSupportedExtensions().contains(extension)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the same listener to every engine, because which engine ends up running is only
     * decided inside executeCommand.
     */
    public void setProgressListener(ProgressListener listener) {
        for (FfmpegEngine ffmpegEngine : ffmpegEngines) {
            ffmpegEngine.setProgressListener(listener);
        }
    }

    public boolean fadeVolume(String input, String output, float fadeTime, float fadeDuration, boolean isInward, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildFadeArgs(input, output, fadeTime, fadeDuration, isInward, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean stripAudio(String input, String output) {
        List data = FfmpegCommands.buildVideoCopyArgs(input, output);
        return executeCommand(data, output);
    }

    /**
     * Sets the flag before telling each engine to cancel, so once the running engine returns,
     * executeCommand sees the flag before trying the next engine. A cancel() issued while no
     * command runs is wiped by the reset at the start of the next executeCommand.
     */
    public void cancel() {
        cancelled = true;
        for (FfmpegEngine ffmpegEngine : ffmpegEngines) {
            ffmpegEngine.cancel();
        }
    }

    public boolean toStereo(String input, String output) {
        List data = FfmpegCommands.buildStereoArgs(input, output);
        return executeCommand(data, output);
    }

    public boolean equalize(String input, String output, int[][] frequencies, int[] preamp, int targetBitrate) throws InvalidParameterException {
        List data = FfmpegCommands.buildEqualizerArgs(input, output, frequencies, preamp, targetBitrate);
        return executeCommand(data, output);
    }

    public boolean mixTracks(String input, float baseVolume, float baseFadeIn, float baseFadeOut, ArrayList<String> paths, ArrayList<Float> volumes, ArrayList<Float> fadeIns, ArrayList<Float> fadeOuts, ArrayList<Integer> delays, String output, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildMixArgs(input, baseVolume, baseFadeIn, baseFadeOut, paths, volumes, fadeIns, fadeOuts, delays, output, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean cutAudio(String input, String output, float prefixCut, float suffixCut, int targetBitrate, int targetSampleRate) {
        boolean isFlac = input.toLowerCase(Locale.ROOT).endsWith(".flac");
        if (isFlac) {
            // FLAC is cut via intermediate WAV files
            String tempInput = FileUtils.createTempPath(".wav");
            String tempA = null;
            try {
                // The first step decodes the FLAC input to a temporary WAV with no bitrate or
                // sample-rate flags (0, 0). The recursive cutAudio call then sees a .wav input and
                // takes the non-FLAC branch; since input and output share the extension,
                // buildCutArgs stream-copies. The last step re-encodes the cut WAV into output
                // with the requested bitrate and sample rate.
                if (extractAudio(input, tempInput, 0, 0)) {
                    // The second temp path is created only after the first extraction succeeds,
                    // which is why finally checks it for null.
                    tempA = FileUtils.createTempPath(".wav");
                    if (cutAudio(tempInput, tempA, prefixCut, suffixCut, 0, 0)) {
                        return extractAudio(tempA, output, targetBitrate, targetSampleRate);
                    }
                }
                return false;
            } finally {
                FileUtils.delete(new File(tempInput));
                if (tempA != null) {
                    FileUtils.delete(new File(tempA));
                }
            }
        }
        List data = FfmpegCommands.buildCutArgs(input, output, prefixCut, suffixCut, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    @Override
    public String getEngineName() {
        return engineName;
    }

    /**
     * extractAudio is forwarded as buildLinearVolumeArgs's noVideo flag; true adds -vn and drops
     * any video stream from the output.
     */
    public boolean applyVolume(String input, String output, float volume, boolean extractAudio, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildLinearVolumeArgs(input, output, volume, extractAudio, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean toStandardFormat(String input, String output) {
        return executeCommand(FfmpegCommands.buildStandardFormatArgs(input, output), output);
    }

    public boolean mergeTracks(String output, int targetBitrate, String... inputs) {
        return executeCommand(FfmpegCommands.buildMergeArgs(output, targetBitrate, inputs), output);
    }

    public boolean applyPulseVolume(String input, String output, boolean pulseEven, int targetBitrate) {
        return executeCommand(FfmpegCommands.buildTriangleVolumeArgs(input, output, pulseEven, targetBitrate), output);
    }

    public boolean applyDecibelGain(String input, String output, float gainDb, int targetBitrate, int targetSampleRate) {
        return executeCommand(FfmpegCommands.buildDecibelVolumeArgs(input, output, gainDb, targetBitrate, targetSampleRate), output);
    }

    public boolean generateSilence(float seconds, String output) {
        return executeCommand(FfmpegCommands.buildSilenceArgs(seconds, output), output);
    }

    public boolean applyFadeEnvelope(String input, String output, float fadeInSec, float fadeOutSec, float volume, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildVolumeEnvelopeArgs(input, output, fadeInSec, fadeOutSec, volume, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    /**
     * trimmingThreshold and trimmingLow are passed unchanged to buildTrimArgs as its cutPrefix and
     * cutSuffix.
     */
    public boolean trimAudio(String input, String output, float trimmingThreshold, float trimmingLow, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildTrimArgs(input, output, trimmingThreshold, trimmingLow, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean muxAudioVideo(String videoInput, String audioInput, int delayMs, String output) {
        List data = FfmpegCommands.buildMuxArgs(videoInput, audioInput, delayMs, output);
        return executeCommand(data, output);
    }

    public boolean changeTempo(String input, String output, float ratio, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildTempoArgs(input, output, ratio, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean resample(String input, String output, int channelCount, int sampleRate, int bitrate) {
        List data = FfmpegCommands.buildResampleArgs(input, output, channelCount, sampleRate, bitrate);
        return executeCommand(data, output);
    }

    /**
     * buildConcatArgs returns null when an input file is missing or its duration reads as 0.
     * executeCommand turns that null into false without running any engine.
     */
    public boolean concatenate(String[] inputs, String output, float[] inStates, float[] outStates, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildConcatArgs(inputs, output, inStates, outStates, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean extractAudio(String input, String output, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildExtractAudioArgs(input, output, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean invertPhase(String input, String output, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildPhaseInvertArgs(input, output, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean mixWithDelay(String coreInput, String extraInput, String output, float coreVolume, float extraVolume, float extraDelay, int targetBitrate, int targetSampleRate) {
        List data = FfmpegCommands.buildDelayedMixArgs(coreInput, extraInput, output, coreVolume, extraVolume, extraDelay, targetBitrate, targetSampleRate);
        return executeCommand(data, output);
    }

    public boolean reverse(String input, String output, int targetBitrate, int targetSampleRate) {
        return executeCommand(FfmpegCommands.buildReverseArgs(input, output, targetBitrate, targetSampleRate), output);
    }
}
