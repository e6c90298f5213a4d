/*
 * Wraps an ffmpeg-backed AudioEditor and exposes audio jobs on file paths, such as volume, fades,
 * speed, reverse, mixing, cutting, format conversion, concatenation and audio/video muxing. It
 * also has static helpers that choose an output AudioFormat from probed or merged sources.
 * Instances come only from create, which builds the engine and sends its progress through
 * onProgress, EventBus and onMessage to the ProgressListener. Most job methods call one engine
 * method, return the output path on success or null on failure, and log the outcome through
 * EventReporter. Cancellation uses a static flag shared by every instance and a per-instance
 * stopped flag; cancel sets both and stops the engine.
 */
package app.audio2;

import app.audio.AudioEditor;
import app.audio.FfmpegAudioEditor;
import convert.AudioFormat;
import convert.AudioSource;
import app.audio.format.SourceProvider;
import app.download.EventBus;
import app.media.AudioTrimmer;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.WavCutter;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioProcessor implements EventBus.Callback {
    private ProgressListener listener;
    private AudioEditor engine;
    /**
     * Set only by cancel and never cleared, so after cancel the jobs that check it keep returning
     * null on this instance.
     */
    private boolean stopped = false;
    /**
     * Static, so a cancel on one processor also blocks the checked jobs of every other one.
     * setListener resets it, and checked jobs reset it after their engine call, which drops a
     * cancel that arrived while they ran.
     */
    private static boolean cancelled;

    public interface ProgressListener {
        void update(int percents);
    }

    private AudioProcessor() {
    }

    /**
     * Averages sample rate and bitrate over all sources, each weighted by its duration in seconds,
     * and takes each maximum too. It then picks the container: the shared extension if all match,
     * .wav if all are .wav/.flac, .mp3 if all are .mp3/.aac/.m4a, otherwise it decides from the
     * bitrates. Bitrates are given in bits per second and returned divided by 1000.
     */
    public static AudioFormat getMergedFormat(List<AudioSource> sources) {
        float totalTime = 0;
        long weightRate = 0;
        long weightBitrate = 0;
        int sampleRate = 0;
        int maxBitrate = 0;
        boolean sameExt = true;
        boolean wavExt = true;
        boolean mp3Ext = true;
        // The first source's extension is the reference, so the list must hold at least one
        // source.
        String extension = sources.get(0).getExtension();
        for (AudioSource source : sources) {
            float duration = source.getDuration() / 1000f;
            int bitrate = source.getBitrate();
            int rate = source.getSampleRate();
            weightBitrate = (long) (weightBitrate + bitrate * duration);
            weightRate = (long) (weightRate + rate * duration);
            totalTime += duration;
            if (bitrate > maxBitrate) {
                maxBitrate = bitrate;
            }
            if (rate > sampleRate) {
                sampleRate = rate;
            }
            String ext = source.getExtension();
            if (sameExt && !extension.equals(ext)) {
                sameExt = false;
            }
            if (wavExt && !".wav".equals(ext) && !".flac".equals(ext)) {
                wavExt = false;
            }
            if (mp3Ext && !".mp3".equals(ext) && !".aac".equals(ext) && !".m4a".equals(ext)) {
                mp3Ext = false;
            }
        }
        int avgRate = (int) (weightRate / totalTime);
        // Keeps the highest rate when the weighted average is above 80% of it; otherwise snaps
        // down to the largest standard rate below the average. Example: 10 s at 96000 and 110 s at
        // 22050 average 28212, which is below 76800 and above 22050, so the result is 22050.
        if (avgRate > sampleRate * 0.8f) {
            // keep the highest sample rate
        } else if (avgRate > 96000) {
            sampleRate = 96000;
        } else if (avgRate > 48000) {
            sampleRate = 48000;
        } else if (avgRate > 44100) {
            sampleRate = 44100;
        } else if (avgRate > 22050) {
            sampleRate = 22050;
        } else if (avgRate > 16000) {
            sampleRate = 16000;
        } else {
            sampleRate = 8000;
        }
        if (sameExt) {
            return new AudioFormat(extension, maxBitrate / 1000, sampleRate);
        } else if (wavExt) {
            return new AudioFormat(".wav", maxBitrate / 1000, sampleRate);
        } else if (mp3Ext) {
            return new AudioFormat(".mp3", maxBitrate / 1000, sampleRate);
        }
        int avgBitrate = (int) (weightBitrate / totalTime);
        // Mixed families keep lossless .wav only when the average bitrate is both near the maximum
        // and above 320 kbps. Example: 60 s at 128000 plus 60 s at 1411000 averages 769500, which
        // is below 80% of 1411000, so the result is .mp3 at 769 kbps.
        if (avgBitrate > maxBitrate * 0.8f && avgBitrate > 320000) {
            return new AudioFormat(".wav", maxBitrate / 1000, sampleRate);
        }
        return new AudioFormat(".mp3", avgBitrate / 1000, sampleRate);
    }

    /**
     * Takes bitrate in bits per second. MP3 and AAC/M4A divide it to kbps, and FLAC passes it
     * unchanged. MP3 is raised to at least 32 kbps; AAC/M4A is capped at 512 kbps. Any other
     * extension gets bitrate 0. Example: .mp3 at 16000 gives 32, and at 128000 gives 128.
     */
    public static AudioFormat normalizeFormat(int bitrate, int sampleRate, String extension) {
        if (".mp3".equals(extension)) {
            bitrate = Math.max(32, bitrate / 1000);
            sampleRate = Math.min(sampleRate, 48000);
        } else if (".aac".equals(extension) || ".m4a".equals(extension)) {
            bitrate = Math.min(bitrate / 1000, 512);
            sampleRate = Math.min(sampleRate, 48000);
        } else if (".flac".equals(extension)) {
            sampleRate = Math.min(sampleRate, 192000);
        } else {
            bitrate = 0;
        }
        return new AudioFormat(extension, bitrate, sampleRate);
    }

    /**
     * Reads the first audio track's format for .mp4 paths and file metadata for any other path. It
     * starts from 128000 bps and an unknown rate, and normalizes the result for the given
     * extension.
     */
    public static AudioFormat probeFormat(String path, String extension) {
        int bitrate = 128000;
        int sampleRate = 0;
        if (path.endsWith(".mp4")) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    break;
                }
            }
            extractor.release();
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String sValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // A missing or unparsable value throws into the catch below, which keeps whatever
                // was read before it.
                bitrate = Integer.parseInt(sValue);
                if (bitrate <= 0) {
                    sValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long duration = Long.parseLong(sValue);
                    // Derives bits per second from the file size: a 4,000,000-byte file lasting
                    // 250,000 ms gives 32,000,000 / 250 = 128000.
                    bitrate = (int) (new File(path).length() * 8 / (duration / 1000));
                }
                sValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
                sampleRate = Integer.parseInt(sValue);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An unknown sample rate falls back to 44100.
        if (sampleRate == 0) {
            sampleRate = 44100;
        }
        return normalizeFormat(bitrate, sampleRate, extension);
    }

    /**
     * Unwraps each provider's AudioSource so the merge rules of getMergedFormat apply unchanged.
     */
    public static AudioFormat getMergedFormatOf(List<? extends SourceProvider> sources) {
        List<AudioSource> audioSources = new ArrayList<>(sources.size());
        for (SourceProvider s : sources) {
            audioSources.add(s.getAudioSource());
        }
        return getMergedFormat(audioSources);
    }

    public static AudioProcessor create(String path, String outputPath) {
        return create(path, outputPath, 0);
    }

    public static AudioProcessor create(String path, String outputPath, int version) {
        if (version > 151 && (outputPath.endsWith(".aac") || outputPath.endsWith(".m4a"))) {
            outputPath = ".flac";
        }
        // The constructor is private, so this is the only way to get an instance with an engine.
        AudioProcessor audioEditor = new AudioProcessor();
        audioEditor.init(path, outputPath);
        return audioEditor;
    }

    /**
     * Progress goes out only while a listener is set. onMessage hands the received what value to
     * listener.update.
     */
    private void onProgress(int position) {
        if (listener != null) {
            EventBus.post(this, 1, position);
        }
    }

    private void init(String path, String output) {
        engine = new FfmpegAudioEditor(path, output);
        // Engine progress goes through onProgress, so it is only posted while a listener is set.
        engine.setProgressListener(this::onProgress);
    }

    /**
     * Applies a gain in decibels. Like the other jobs, it returns the output path on success or
     * null on failure, and logs the engine name, an operation label, the failure flag and the
     * input path.
     */
    public String adjustVolume(String path, String output, float db, int bitrate, int sampleRate) {
        if (!engine.applyDecibelGain(path, output, db, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "音量调整", output == null, path);
        return output;
    }

    public String adjustVolumeWithFade(String path, String output, float volume, boolean temp, int bitrate, int sampleRate) {
        if (!engine.applyVolume(path, output, volume, temp, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "音量调整", output == null, path);
        return output;
    }

    public String convertFormatSimple(String path, String output) {
        if (!engine.toStandardFormat(path, output)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "格式转换", output == null, path);
        return output;
    }

    /**
     * Runs the engine's invertPhase job and logs it under the format conversion label.
     */
    public String convertFormatAdvanced(String path, String output, int bitrate, int sampleRate) {

        if (!engine.invertPhase(path, output, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "格式转换", output == null, path);
        return output;
    }


    public void setListener(ProgressListener listener) {
        // Clears the static cancel flag, so it should be called before starting a new run after a
        // cancel.
        cancelled = false;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
        stopped = true;
        engine.cancel();
    }

    @Override
    public void onMessage(int eventType, int what, int arg, Object data) {
        if (listener != null) {
            listener.update(what);
        }
    }

    public String changeSpeed(String path, String output, float speed, int bitrate, int sampleRate) {
        if (!engine.changeTempo(path, output, speed, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "变速", output == null, path);
        return output;
    }


    public String fadeInOut(String path, String output, float fadeInSec,
                            float fadeOutSec, float volume, int bitrate, int sampleRate) {
        if (!engine.applyFadeEnvelope(path, output, fadeInSec, fadeOutSec, volume, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "淡入淡出", output == null, path);
        return output;
    }

    public String fadeInOutWithFlag(String path, String output, float fadeInSec, float fadeOutSec, boolean in, int bitrate, int sampleRate) {

        if (!engine.fadeVolume(path, output, fadeInSec, fadeOutSec, in, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "淡入淡出", output == null, path);
        return output;
    }

    public String reverse(String path, String output, int bitrate, int sampleRate) {
        // Returns null without logging when this processor, or any other one, was cancelled.
        if (cancelled || stopped) {
            return null;
        }

        if (!engine.reverse(path, output, bitrate, sampleRate)) {
            output = null;
        }
        cancelled = false;
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "倒放", output == null, output);
        return output;
    }

    /**
     * The path argument is the main track, and the mix is written to tempPath, which is returned
     * on success. inList, volumeList, preList, postList and pList describe the added tracks index
     * by index.
     */
    public String mixTracks(String path, float volume, float fadeVol, float fadeOut,
                            ArrayList<String> inList, ArrayList<Float> volumeList,
                            ArrayList<Float> preList, ArrayList<Float> postList,
                            ArrayList<Integer> pList, String tempPath, int bitrate, int sampleRate) {
        boolean result = engine.mixTracks(path, volume, fadeVol,
                fadeOut, inList, volumeList, preList, postList, pList,
                tempPath, bitrate, sampleRate);
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "混音", !result, path);
        return result ? tempPath : null;
    }

    public String mixTracksTo(String mainPath, String inPath, String tempPath,
                              float position, float volume, float fade, int bitrate, int sampleRate) {
        boolean result = engine.mixWithDelay(mainPath, inPath, tempPath,
                position, volume, fade, bitrate, sampleRate);
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "混音", !result, mainPath);
        return result ? tempPath : null;
    }

    public String monoToStereo(String path, String output) {
        if (cancelled || stopped) {
            return null;
        }
        if (!engine.toStereo(path, output)) {
            output = null;
        }
        cancelled = false;
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "单轨转双轨", output == null, path);
        return output;
    }

    public String resample(String path, String output, float targetSampleRate,
                           int targetBitrate, int channels, int srcFreq, int srcBitrate,
                           int orgRate) {
        int sampleRate = 48000;
        int bitrate = 32;
        if (targetSampleRate > 0 && targetSampleRate < 1) {
            float rate = srcBitrate;
            int p = (int) (rate * targetSampleRate);
            if (p >= 32) {
                sampleRate = channels;
                bitrate = p;
            } else {
                // scaled bitrate too low: lower the sample rate instead
                int scaledRate = (int) (orgRate * (targetSampleRate * 32f / rate));
                if (scaledRate < 48000) {
                    if (scaledRate >= 44100) {
                        sampleRate = 44100;
                    } else if (scaledRate >= 22050) {
                        sampleRate = 22050;
                        bitrate = 16;
                    } else if (scaledRate < 16000) {
                        sampleRate = 8000;
                        bitrate = 8;
                    } else {
                        sampleRate = 16000;
                        bitrate = 16;
                    }
                }
            }
        } else {
            sampleRate = channels;
            bitrate = srcFreq;
        }
        if (!engine.resample(path, output, targetBitrate, sampleRate, bitrate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "格式转换", output == null, path);
        return output;
    }

    /** Re-encodes into the output's format at the sample rate; 0 channels keeps the source's. */
    public String convertFormatWithChannels(String path, String output, int sampleRate, int channels) {
        if (!engine.resample(path, output, channels, sampleRate, 0)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "格式转换", output == null, path);
        return output;
    }

    public String convertFormat(String path, String output) {
        return convertFormat(path, output, 0, 0);
    }

    public String convertFormat(String path, String output, int bitrate, int sampleRate) {
        if (!engine.extractAudio(path, output, bitrate, sampleRate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "格式转换", output == null, path);
        return output;
    }

    /**
     * Logs against the output path, since there is no input file.
     */
    public String createSilence(float duration, String output) {
        boolean result = engine.generateSilence(duration, output);
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "静音文件", !result, output);
        return result ? output : null;
    }

    /**
     * Combines the given mono files into one output, with the same cancel check and reset as the
     * other checked jobs.
     */
    public String mergeMonoTracks(String output, int bitrate, String ... mergePaths) {
        if (cancelled || stopped) {
            return null;
        }
        boolean result = engine.mergeTracks(output, bitrate, mergePaths);
        cancelled = false;
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "单轨转双轨", !result, output);
        return result ? output : null;
    }

    /**
     * Writes one side's result to tempPath through the engine's applyPulseVolume, with isL passed
     * through.
     */
    public String toStereo(String path, String tempPath, boolean isL, int bitrate) {
        if (cancelled || stopped) {
            return null;
        }
        if (!engine.applyPulseVolume(path, tempPath, isL, bitrate)) {
            tempPath = null;
        }
        cancelled = false;
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "单轨转双轨", tempPath == null, path);
        return tempPath;
    }

    public String cut(String path, String output, float start, float duration) {
        return cut(path, output, start, duration, 0, 0);
    }

    /**
     * If the engine fails, a plain WAV cutter (for paths ending .wav in any case) or AudioTrimmer
     * cuts the same span instead. The log reflects the result after this fallback.
     */
    public String cut(String path, String output, float start, float duration, int bitrate, int sampleRate) {
        boolean result = engine.cutAudio(path, output, start, duration, bitrate, sampleRate);
        String ret = result ? output : null;
        if (ret == null) {
            // Seconds become milliseconds: start 1.5 and duration 2.25 give 1500 to 3750.
            long startMs = (long) (start * 1000);
            long endMs = startMs + (long) (duration * 1000);
            if (path.toLowerCase().endsWith(".wav")) {
                WavCutter wavCutter = new WavCutter();
                ret = wavCutter.cutWav(path, output, startMs, endMs);
            } else {
                AudioTrimmer ac = new AudioTrimmer();
                ret = ac.trim(path, output, startMs, endMs);
            }
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "剪切", ret == null, path);
        return ret;
    }

    public String adjustVolumeByPoints(String path, String output, int[][] points,
                                       int[] lines, int bitrate) {
        if (!engine.equalize(path, output, points, lines, bitrate)) {
            output = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "音量调整", output == null, path);
        return output;
    }

    public String extractAudio(String input, String output) {
        return extractAudio(input, output, 0f, 0f, 0, 0);
    }

    /**
     * Null input or output returns null and logs nothing; zero start and duration are what the
     * two-argument overload passes.
     */
    public String extractAudio(String input, String output, float start, float duration, int bitrate, int sampleRate) {
        String ret = null;
        if (input != null && output != null) {
            if (!cancelled && !stopped) {
                if (engine.trimAudio(input, output, start, duration, bitrate, sampleRate)) {
                    ret = output;
                }
                cancelled = false;
                EventReporter.getInstance().logHandleFile(engine.getEngineName(), "提取音轨", ret == null, output);
            }
        }
        return ret;
    }

    /**
     * Writes the input without its audio track through the engine's stripAudio.
     */
    public String extractVideoTrack(String input, String output) {
        String ret = null;
        if (!cancelled && !stopped) {
            if (engine.stripAudio(input, output)) {
                ret = output;
            }
            cancelled = false;
            EventReporter.getInstance().logHandleFile(engine.getEngineName(), "提取视轨", ret == null, output);
        }
        return ret;
    }


    /**
     * Tries a single mix first. inputs[0] is the main track, and each later input is placed where
     * the previous one ends minus crossFadeDuration, with full volume and its own fade values.
     * fadeIns and fadeOuts need an entry for every input.
     */
    public String concatenate(String[] inputs, String output, long totalLength, int crossFadeDuration,
                              float[] fadeIns, float[] fadeOuts, int bitrate, int sampleRate) {
        int n = inputs.length - 1;
        ArrayList<String> audioFiles = new ArrayList<>(n);
        ArrayList<Float> volumes = new ArrayList<>(n);
        ArrayList<Float> fades = new ArrayList<>(n);
        ArrayList<Float> dst = new ArrayList<>(n);
        ArrayList<Integer> offsets = new ArrayList<>(n);
        int delay = 0;
        for (int i = 1; i < inputs.length; ++i) {
            String file = inputs[i];
            audioFiles.add(file);
            volumes.add(1.0f);
            fades.add(fadeIns[i]);
            dst.add(fadeOuts[i]);
            // Offsets add up: with a crossfade of 1000, a first file of 10000 and a second of
            // 8000, the second input starts at 9000 and the third at 16000.
            delay += (int) MediaUtils.getAudioDuration(inputs[i - 1]) - crossFadeDuration;
            offsets.add(delay);
        }
        String mixed = mixTracks(inputs[0], 1.0f, fadeIns[0], fadeOuts[0],
                audioFiles, volumes, fades, dst, offsets, output, bitrate, sampleRate);
        if (mixed == null) {
            // If the mix fails, the inputs are concatenated with per-input fades instead.
            mixed = concatenateWithFade(inputs, output, totalLength, fadeIns, fadeOuts, bitrate, sampleRate);
        }
        return mixed;
    }

    public String concatenateWithFade(String[] inputs, String output, long totalLength,
                                      float[] fadeIns, float[] fadeOuts, int bitrate, int sampleRate) {
        boolean result = engine.concatenate(inputs, output, fadeIns, fadeOuts, bitrate, sampleRate);
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "拼接", !result, output);
        // Logged before this check, so a run cancelled during the engine call is recorded with the
        // engine's result but returns null.
        if (cancelled || stopped) {
            return null;
        }
        output = trimToLength(result ? output : null, totalLength);
        cancelled = false;
        return output;
    }

    public String mergeAudioVideo(String audioPath, String videoPath, int delayMs, String outputPath) {
        // The engine takes the video path first and the audio path second.
        if (!engine.muxAudioVideo(videoPath, audioPath, delayMs, outputPath)) {
            outputPath = null;
        }
        EventReporter.getInstance().logHandleFile(engine.getEngineName(), "音视频合并", outputPath == null, videoPath);
        return outputPath;
    }

    // Cuts the output back to totalLength when it came out more than a second longer.
    private String trimToLength(String output, long totalLength) {
        // Example: totalLength 30000 with an output of 31500 is cut to 30 s, while an output of
        // 30800 is left as it is.
        if (output != null && totalLength >= 1 && MediaUtils.getAudioDuration(output) - totalLength > 1000) {
            String ext = FileUtils.getExtensionLower(output);
            String src = FileUtils.createTempPath(ext);
            String dst = FileUtils.createTempPath(ext);
            // The output is first copied to a temp source, cut into a second temp file, and that
            // file is then copied over the output, so the cut never reads the file it replaces.
            if (FileUtils.copyFile(output, src, false, true, false)) {
                String trimed = cut(src, dst, 0, totalLength / 1000f);
                if (trimed != null) {
                    FileUtils.copyFile(trimed, output, true, true, false);
                }
            }
        }
        return output;
    }
}
