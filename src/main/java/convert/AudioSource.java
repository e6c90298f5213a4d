package convert;

import app.media.FileUtils;

import java.io.Serializable;

/**
 * One source audio file of an edit with what is known of its format: duration in milliseconds,
 * bitrate in bit/s, sample rate in Hz and channel count (0 while unknown).
 */
public class AudioSource implements Serializable {
    private final String path;
    private final long duration;
    private final int bitrate;
    private final int sampleRate;
    private final int channels;
    private final String outputPath;

    public AudioSource(String path, long duration, int bitrate, int sampleRate, int channels) {
        this(path, duration, bitrate, sampleRate, channels, path);
    }

    /** outputPath is the working copy that AudioConverter made of the source. */
    public AudioSource(String path, long duration, int bitrate, int sampleRate, int channels,
                       String outputPath) {
        this.path = path;
        this.outputPath = outputPath;
        this.duration = duration;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public String getPath() {
        return path;
    }

    /** The file name without its extension. */
    public String getName() {
        return FileUtils.getFileNameWithoutExt(path);
    }

    /** Lower case, with the dot: ".mp3". */
    public String getExtension() {
        return FileUtils.getExtensionLower(path);
    }

    public long getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** The file an edit of this source starts from: its working copy, else the source itself. */
    public String getDefaultOutputPath() {
        return outputPath;
    }
}
