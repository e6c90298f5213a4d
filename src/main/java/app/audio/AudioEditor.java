/*
 * Declares a path-based audio and video editing contract: operations read one or more input files,
 * write an output file, and return a boolean for success. They cover fading, volume changes,
 * mixing, cutting, equalizing, resampling, concatenation and muxing. The interface also carries a
 * progress listener, a cancel hook and a query for the engine that produced the last result.
 */
package app.audio;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public interface AudioEditor {

    void setProgressListener(ProgressListener progressListener);

    boolean fadeVolume(String input, String output, float fadeTime, float fadeDuration, boolean isInward, int targetBitrate, int targetSampleRate);

    boolean stripAudio(String inputPath, String outputPath);

    void cancel();

    boolean toStereo(String inputPath, String outputPath);

    /**
     * frequencies holds one start/end pair in hertz per band, and preamp holds the gain in dB for
     * the band at the same index. The FFmpeg implementation throws InvalidParameterException when
     * the band array is empty or its first pair does not have two values.
     */
    boolean equalize(String inputPath, String outputPath, int[][] frequencies, int[] preamp, int targetBitrate) throws InvalidParameterException;

    boolean mixTracks(String input, float baseVolume, float baseFadeIn, float baseFadeOut, ArrayList<String> paths, ArrayList<Float> volumes, ArrayList<Float> fadeIns, ArrayList<Float> fadeOuts, ArrayList<Integer> delays, String output, int targetBitrate, int targetSampleRate);

    boolean cutAudio(String input, String output, float prefixCut, float suffixCut, int targetBitrate, int targetSampleRate);

    /**
     * Reports the name of the engine that ran the last successful operation; a failed call leaves
     * it unchanged.
     */
    String getEngineName();

    boolean applyVolume(String input, String output, float volume, boolean noVideo, int bitrate, int sampleRate);

    boolean toStandardFormat(String inputPath, String outputPath);

    boolean mergeTracks(String outputPath, int targetBitrate, String... inputs);

    boolean applyPulseVolume(String input, String output, boolean pulseEven, int targetBitrate);

    boolean applyDecibelGain(String input, String output, float gainDb, int targetBitrate, int targetSampleRate);

    boolean generateSilence(float seconds, String output);

    boolean applyFadeEnvelope(String input, String output, float fadeInSec, float fadeOutSec, float volume, int targetBitrate, int targetSampleRate);

    boolean trimAudio(String inputPath, String outputPath, float prefixTrim, float suffixTrim, int targetBitrate, int targetSampleRate);

    boolean muxAudioVideo(String videoInput, String audioInput, int delayMs, String output);

    boolean changeTempo(String input, String output, float ratio, int targetBitrate, int targetSampleRate);

    boolean resample(String input, String output, int channelCount, int sampleRate, int bitrate);

    /**
     * inStates and outStates give, per input and by the same index, the fade-in and fade-out
     * lengths in seconds applied before the inputs are joined end to end.
     */
    boolean concatenate(String[] inputs, String output, float[] inStates, float[] outStates, int targetBitrate, int targetSampleRate);

    boolean extractAudio(String input, String output, int targetBitrate, int targetSampleRate);

    boolean invertPhase(String inputPath, String outputPath, int targetBitrate, int targetSampleRate);

    boolean mixWithDelay(String coreInput, String extraInput, String output, float coreVolume, float extraVolume, float extraDelay, int targetBitrate, int targetSampleRate);

    boolean reverse(String input, String output, int targetBitrate, int targetSampleRate);
}
