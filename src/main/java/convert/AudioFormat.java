package convert;

/**
 * The output format of an edit: extension (with the dot, e.g. ".mp3"), bitrate in kbit/s and
 * sample rate in Hz; 0 keeps the encoder's default. AudioProcessor works it out from the sources.
 */
public class AudioFormat {
    private final String extension;
    private final int bitRate;
    private final int sampleRate;

    public AudioFormat(String extension, int bitRate, int sampleRate) {
        this.extension = extension;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
    }

    public String getExtension() {
        return extension;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The format does not set a channel count: 0, the source's is kept. */
    public int getChannels() {
        return 0;
    }
}
