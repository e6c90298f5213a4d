/*
 * Builds FFmpeg command-line argument lists, one static method per editing operation, without
 * running anything. Each builder adds its inputs with -i, then a filter or codec options, and ends
 * with the output path. appendBitrate and appendSampleRate add -ab and -ar only for non-zero
 * values, so 0 leaves those settings to FFmpeg's defaults. Fades are written as per-frame volume
 * expressions built from each input's duration, which is read through MediaUtils. buildConcatArgs
 * is the only builder that can return null.
 */
package app.audio;

import app.media.FileUtils;
import app.media.MediaUtils;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class FfmpegCommands {

    /**
     * Builds a volume filter scaled by volume, with a linear fade-in over the first inTime seconds
     * and a fade-out over the last endIn seconds. The duration is treated as milliseconds.
     * Example: a 10000 ms file with inTime 2 and endIn 3 gives endOut 7, so gain rises as t/2
     * until t = 2, holds at 1 until t = 7, then falls as 1 - (t - 7)/3 to 0 at t = 10.
     */
    private static String buildVolumeFilter(String path, float inTime, float endIn, float volume) {
        long duration = MediaUtils.getAudioDuration(path);
        // A zero duration, or both fade lengths set to zero, yields the plain constant volume
        // filter at the end, so the level is still applied.
        if (duration != 0) {
            if (inTime != 0f || endIn != 0f) {
                float endOut = duration / 1000f - endIn;
                // A fade-out longer than the file starts the fade at 0 rather than at a negative
                // time.
                if (endOut < 0) endOut = 0;
                return "volume='" + volume + "*if(lt(t," + inTime + "),min(t/" + inTime + ",1)," +
                        "if(lt(t," + endOut + "),1,max(1-(t-" + endOut + ")/" + endIn + ",0)))':eval=frame";
            }
        }
        return "volume=" + volume;
    }

    /**
     * inTime and endIn are the fade-in and fade-out lengths in seconds handed to
     * buildVolumeFilter.
     */
    public static List<String> buildVolumeEnvelopeArgs(String input, String output, float inTime, float endIn, float volume, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(11);
        data.add("-i");
        data.add(input);
        data.add("-filter");
        data.add(buildVolumeFilter(input, inTime, endIn, volume));
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    public static List<String> buildFadeArgs(String input, String output, float fadeTime, float fadeDuration, boolean isInward, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(11);
        data.add("-i");
        data.add(input);
        data.add("-filter");
        String afilter;
        // The outward form keeps gain 1 until fadeTime, then falls to 0 over fadeDuration. The
        // inward form keeps gain 1 before fadeTime, then restarts at 0 and rises to 1. Example
        // with fadeTime 4 and fadeDuration 2: outward gives 0.5 at t = 5 and 0 from t = 6; inward
        // gives 0.5 at t = 5 and 1 from t = 6.
        if (!isInward) {
            afilter = "volume='if(lt(t," + fadeTime + "),1,max(1-(t-" + fadeTime + ")/" + fadeDuration + ",0))':eval=frame";
        } else {
            afilter = "volume='if(lt(t," + fadeTime + "),1,min((t-" + fadeTime + ")/" + fadeDuration + ",1))':eval=frame";
        }
        data.add(afilter);
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * Input 0 is the base track, and paths[i] becomes FFmpeg input i+1 with its own volume
     * envelope. The parallel lists need at least paths.size() entries. Each startTimes value is
     * the adelay for the first two channels, in milliseconds.
     */
    public static List<String> buildMixArgs(String input, float baseVolume, float baseFadeIn, float baseFadeOut, ArrayList<String> paths, ArrayList<Float> volumes, ArrayList<Float> fadeIns, ArrayList<Float> fadeOuts, ArrayList<Integer> startTimes, String output, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>();
        data.add("-i");
        data.add(input);
        StringBuilder filter = new StringBuilder();
        StringBuilder audioChain = new StringBuilder();
        filter.append("[0:a]");
        filter.append(buildVolumeFilter(input, baseFadeIn, baseFadeOut, baseVolume));
        filter.append("[a0];");
        audioChain.append("[a0]");
        int count = paths.size();
        int index = 0;
        while (index < count) {
            String path = paths.get(index);
            // A start time of 0 or less becomes 1 ms.
            int adelayMs = Math.max(startTimes.get(index), 1);
            float volume = volumes.get(index);
            float fadeIn = fadeIns.get(index);
            float fadeOut = fadeOuts.get(index);
            String volumeFilter = buildVolumeFilter(path, fadeIn, fadeOut, volume);
            data.add("-i");
            data.add(path);
            index++;
            // index is incremented before the label is built, so labels match FFmpeg input
            // numbers; with two paths the chain reads [a0][a1][a2].
            String outputLabel = "[a" + index + "]";
            filter.append("[");
            filter.append(index);
            filter.append(":a]");
            filter.append(volumeFilter);
            filter.append(",adelay=");
            filter.append(adelayMs);
            filter.append("|");
            filter.append(adelayMs);
            filter.append(outputLabel);
            filter.append(";");
            audioChain.append(outputLabel);
        }
        filter.append(audioChain);
        // amix merges count + 1 streams and lasts as long as the longest one. amix scales each
        // input down by the number of inputs, and the trailing volume=count+1 multiplies the level
        // back, for example by 3 for a base track plus two paths.
        filter.append("amix=inputs=");
        filter.append(count + 1);
        filter.append(":duration=longest:dropout_transition=");
        filter.append(7200);
        filter.append(",volume=");
        filter.append(count + 1);
        data.add("-filter_complex");
        data.add(filter.toString());
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    public static List<String> buildReverseArgs(String input, String output, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(11);
        data.add("-i");
        data.add(input);
        data.add("-af");
        data.add("areverse");
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * A seek and a length are added only when cutSuffix is positive: -ss cutPrefix sets the start
     * and -t cutSuffix sets the length in seconds, both placed after -i.
     */
    public static List<String> buildTrimArgs(String input, String output, float cutPrefix, float cutSuffix, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>();
        data.add("-i");
        data.add(input);
        if (cutSuffix > 0) {
            data.add("-ss");
            data.add(String.valueOf(cutPrefix));
            data.add("-t");
            data.add("" + cutSuffix);
        }
        // Without a target bitrate, an .aac output is stream-copied and other formats use encoder
        // defaults. The sample rate is applied only when a bitrate is given.
        if (targetBitrate == 0) {
            String extension = FileUtils.getExtensionLower(output);
            if (".aac".equals(extension)) {
                data.add("-acodec");
                data.add("copy");
            }
        } else {
            data.add("-ab");
            data.add(targetBitrate + "k");
            appendSampleRate(data, targetSampleRate);
        }
        data.add("-vn");
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * Returns the centre of a band; start 1000 and width 500 give 1250, and integer division drops
     * the half hertz on odd widths.
     */
    private static int computeCenterFrequency(int start, int width) {
        return start + width / 2;
    }

    public static List<String> buildStereoArgs(String input, String output) {
        List<String> data = new ArrayList<>(6);
        data.add("-i");
        data.add(input);
        data.add("-ac");
        data.add("2");
        data.add("-vn");
        data.add(output);
        return data;
    }

    /**
     * Unlike appendSampleRate, sample rate and channel count are added only when positive, so
     * negative values are skipped as well as 0.
     */
    public static List<String> buildResampleArgs(String input, String output, int channelCount, int sampleRate, int bitrate) {
        List<String> data = new ArrayList<>();
        data.add("-i");
        data.add(input);
        appendBitrate(data, bitrate);
        if (sampleRate > 0) {
            data.add("-ar");
            data.add(sampleRate + "");
        }
        if (channelCount > 0) {
            data.add("-ac");
            data.add(channelCount + "");
        }
        data.add("-vn");
        data.add(output);
        return data;
    }

    public static List<String> buildExtractAudioArgs(String input, String output, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(9);
        data.add("-i");
        data.add(input);
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * Each input contributes its audio stream label, for example [0:a][1:a]amerge=inputs=2[a], and
     * -map [a] writes only the merged stream, whose channels are the inputs' channels stacked
     * together.
     */
    public static List<String> buildMergeArgs(String output, int targetBitrate, String... inputs) {
        List<String> data = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < inputs.length; i++) {
            String path = inputs[i];
            data.add("-i");
            data.add(path);
            filter.append("[");
            filter.append(i);
            filter.append(":a]");
        }
        filter.append("amerge=inputs=").append(inputs.length).append("[a]");
        data.add("-filter_complex");
        data.add(filter.toString());
        data.add("-map");
        data.add("[a]");
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * -ss before -i seeks the input to startTime, and -t then limits the output to endTime seconds
     * from that point, so endTime is a length rather than an end position. When input and output
     * extensions are equal, the audio is stream-copied and both the bitrate and the sample rate
     * are ignored.
     */
    public static List<String> buildCutArgs(String input, String output, float startTime, float endTime, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(12);
        data.add("-ss");
        data.add(String.valueOf(startTime));
        data.add("-i");
        data.add(input);
        data.add("-t");
        data.add(String.valueOf(endTime));
        String extensionInput = FileUtils.getExtension(input);
        String extensionOutput = FileUtils.getExtension(output);
        if (extensionInput.equals(extensionOutput)) {
            data.add("-acodec");
            data.add("copy");
        } else {
            appendBitrate(data, targetBitrate);
            appendSampleRate(data, targetSampleRate);
        }
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * ranges[i] is a start/end pair in hertz and gains[i] is the gain in dB for the same band, so
     * gains needs at least as many entries as ranges.
     */
    public static List<String> buildEqualizerArgs(String input, String output, int[][] ranges, int[] gains, int targetBitrate) throws InvalidParameterException {
        if (ranges.length == 0 || ranges[0].length != 2) {
            throw new InvalidParameterException("frequencyRang child len!=2");
        }
        List<String> data = new ArrayList<>();
        data.add("-i");
        data.add(input);
        data.add("-filter");
        StringBuilder filter = new StringBuilder(ranges.length * 45);
        List<Integer> widths = new ArrayList<>();
        List<Integer> gainValues = new ArrayList<>();
        List<Integer> centers = new ArrayList<>();
        boolean amplified = false;
        for (int i = 0; i < ranges.length; i++) {
            int gain = gains[i];
            int width;
            // A gain above 10 dB in any band switches the whole chain to the padded form at the
            // end.
            if (gain > 10) {
                amplified = true;
            }
            int start = ranges[i][0];
            int end = ranges[i][1];
            width = end - start;
            if (width <= 960) {
                gainValues.add(gain);
                widths.add(width);
                centers.add(computeCenterFrequency(start, width));
            } else {
                // split wide bands into pieces of at most 960 Hz
                int pieces = (width - 1) / 960 + 1;
                for (int piece = 0; piece < pieces; piece++) {
                    int pieceWidth = Math.min(960, end - start);
                    gainValues.add(gain);
                    widths.add(pieceWidth);
                    centers.add(computeCenterFrequency(start, pieceWidth));
                    start += 960;
                }
            }
        }
        // Every band becomes one equalizer filter with its width in hertz (width_type=h), each
        // followed by a comma.
        for (int i = 0; i < centers.size(); i++) {
            filter.append("equalizer=f=");
            filter.append(centers.get(i));
            filter.append(":width_type=h:width=");
            filter.append(widths.get(i));
            filter.append(":g=");
            filter.append(gainValues.get(i));
            filter.append(",");
        }
        // In the amplified form, a -6 dB cut goes in front and the trailing comma joins the last
        // equalizer to volume=1.5. Otherwise the trailing comma is removed so the chain ends on
        // the last equalizer.
        if (amplified) {
            data.add("volume=" + (-6) + "dB," + filter.toString() + "volume=1.5");
        } else {
            if (filter.length() > 0) {
                filter.deleteCharAt(filter.length() - 1);
            }
            data.add(filter.toString());
        }
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * inTimes[i] and outTimes[i] are the fade-in and fade-out seconds for inputs[i]. Each input
     * gets the same envelope that buildVolumeFilter writes, even when both values are 0. Returning
     * null for a missing file or a zero duration signals failure to the caller.
     */
    public static List<String> buildConcatArgs(String[] inputs, String output, float[] inTimes, float[] outTimes, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder audioChain = new StringBuilder(" ");
        for (int i = 0; i < inputs.length; i++) {
            String path = inputs[i];
            File file = new File(path);
            if (!file.exists()) return null;
            long duration = MediaUtils.getAudioDuration(path);
            if (duration == 0) return null;
            float inTime = inTimes[i];
            float outTime = outTimes[i];
            float endOut = duration / 1000f - outTime;
            if (endOut < 0) endOut = 0;
            data.add("-i");
            data.add(path);
            filter.append("[");
            filter.append(i);
            filter.append(":a]volume='if(lt(t,");
            filter.append(inTime);
            filter.append("),min(t/");
            filter.append(inTime);
            filter.append(",1),");
            filter.append("if(lt(t,");
            filter.append(endOut);
            filter.append("),1,max(1-(t-");
            filter.append(endOut);
            filter.append(")/");
            filter.append(outTime);
            filter.append(",0))");
            filter.append(")':eval=frame[a");
            filter.append(i);
            filter.append("];");
            audioChain.append("[a");
            audioChain.append(i);
            audioChain.append("] ");
        }
        filter.append(audioChain);
        // The space-separated labels feed concat with one audio and no video output, so the inputs
        // play back to back in array order.
        filter.append("concat=n=").append(inputs.length).append(":v=0:a=1");
        data.add("-filter_complex");
        data.add(filter.toString());
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * -itsoffset comes before the second -i, so it shifts only the audio input; delayMs 1500
     * becomes 1.5 seconds. Video and audio codecs are copied, not re-encoded.
     */
    public static List<String> buildMuxArgs(String videoInput, String audioInput, int delayMs, String output) {
        List<String> data = new ArrayList<>(12);
        data.add("-i");
        data.add(videoInput);
        if (delayMs != 0) {
            data.add("-itsoffset");
            data.add("" + delayMs / 1000f);
        }
        data.add("-i");
        data.add(audioInput);
        data.add("-vcodec");
        data.add("copy");
        data.add("-acodec");
        data.add("copy");
        data.add("-y");
        data.add(output);
        return data;
    }

    public static List<String> buildDecibelVolumeArgs(String input, String output, float gainDb, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(11);
        data.add("-i");
        data.add(input);
        data.add("-filter");
        data.add("volume=" + gainDb + "dB");
        data.add("-vn");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * No -vn is needed here because -map [a] selects only the tempo-adjusted audio; a ratio of 2
     * halves the duration.
     */
    public static List<String> buildTempoArgs(String input, String output, float tempo, int targetBitrate, int targetSampleRate) {
        String filterComplex = "[0:a]atempo=" + tempo + "[a]";
        List<String> data = new ArrayList<>(12);
        data.add("-i");
        data.add(input);
        data.add("-filter_complex");
        data.add(filterComplex);
        data.add("-map");
        data.add("[a]");
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * When noVideo is false, no -vn is added, so any video stream is kept alongside the
     * volume-adjusted audio.
     */
    public static List<String> buildLinearVolumeArgs(String input, String output, float volume, boolean noVideo, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(11);
        data.add("-i");
        data.add(input);
        data.add("-filter:a");
        data.add("volume=" + volume);
        if (noVideo) {
            data.add("-vn");
        }
        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * -t placed before -i limits the generated lavfi source to duration seconds of mono 44.1 kHz
     * silence.
     */
    public static List<String> buildSilenceArgs(float duration, String output) {
        List<String> data = new ArrayList<>(8);
        data.add("-f");
        data.add("lavfi");
        data.add("-t");
        data.add("" + duration);
        data.add("-i");
        data.add("anullsrc=channel_layout=mono:sample_rate=44100");
        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * extraDelay is in seconds and is truncated to whole milliseconds; 0.0004 gives 0, which is
     * raised to 1. duration=first makes the output as long as the core input, and volume=2 offsets
     * amix scaling down its two inputs.
     */
    public static List<String> buildDelayedMixArgs(String coreInput, String extraInput, String output, float coreVolume, float extraVolume, float extraDelay, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(13);
        int delayMs = (int) (extraDelay * 1000);
        if (delayMs == 0) delayMs = 1;
        String filterComplex =
                "[0:a]volume=volume=" + coreVolume + "[a1]; " +
                        "[1:a]volume=volume=" + extraVolume + "," +
                        "adelay=" + delayMs + "|" + delayMs + "[a2]; " +
                        "[a1][a2]amix=inputs=2:duration=first:dropout_transition=7200,volume=2";
        data.add("-i");
        data.add(coreInput);
        data.add("-i");
        data.add(extraInput);
        data.add("-filter_complex");
        data.add(filterComplex);
        data.add("-vn");

        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);

        data.add("-y");
        data.add(output);
        return data;
    }

    /**
     * Builds a triangle-shaped gain with a 20-second period, ranging from 0.3 to 1.0. With
     * isFirstFrequency, gain is 1.0 at t = 0, falls to 0.3 at t = 10 and returns to 1.0 at t = 20;
     * t = 5 gives 0.5 * 0.7 + 0.3 = 0.65. The other form runs half a period later and starts at
     * 0.3.
     */
    public static List<String> buildTriangleVolumeArgs(String input, String output, boolean isFirstFrequency, int targetBitrate) {
        List<String> data = new ArrayList<>(9);
        data.add("-i");
        data.add(input);
        data.add("-filter");

        String volExp = "volume='abs(10-mod(t,20))/10 * 0.7 + 0.3':eval=frame";

        if (isFirstFrequency) {
            data.add(volExp);
        } else {

            volExp = "volume='abs(10-mod(t+10,20))/10 * 0.7 + 0.3':eval=frame";
            data.add(volExp);

        }

        data.add("-vn");

        appendBitrate(data, targetBitrate);

        data.add("-y");
        data.add(output);
        return data;
    }

    public static List<String> buildStandardFormatArgs(String input, String output) {
        List<String> data = new ArrayList<>(9);
        data.add("-i");
        data.add(input);
        data.add("-ar");
        data.add("44100");
        data.add("-ac");
        data.add("2");
        data.add("-vn");
        data.add("-y");
        data.add(output);
        return data;
    }

    public static List<String> buildVideoCopyArgs(String inputPath, String outputPath) {
        List<String> data = new ArrayList<String>();
        data.add("-i");
        data.add(inputPath);
        data.add("-vcodec");
        data.add("copy");
        data.add("-an");
        data.add("-y");
        data.add(outputPath);
        return data;
    }

    /**
     * pan negates the second channel, then -ac 1 mixes down to mono, so content identical in both
     * channels cancels and only their difference remains.
     */
    public static List<String> buildPhaseInvertArgs(String input, String output, int targetBitrate, int targetSampleRate) {
        List<String> data = new ArrayList<>(13);
        data.add("-i");
        data.add(input);
        data.add("-af");
        data.add("pan='stereo|c0=c0|c1=-1*c1'");
        data.add("-ac");
        data.add("1");
        data.add("-vn");

        appendBitrate(data, targetBitrate);
        appendSampleRate(data, targetSampleRate);

        data.add("-y");
        data.add(output);
        return data;
    }


    /**
     * bitrate is in kbit/s, so 128 becomes -ab 128k.
     */
    private static void appendBitrate(List<String> data, int bitrate) {
        if (bitrate != 0) {
            data.add("-ab");
            data.add(bitrate + "k");
        }
    }

    /**
     * Any non-zero value, negative ones included, is written as -ar.
     */
    private static void appendSampleRate(List<String> data, int sampleRate) {
        if (sampleRate != 0) {
            data.add("-ar");
            data.add("" + sampleRate);
        }
    }
}
