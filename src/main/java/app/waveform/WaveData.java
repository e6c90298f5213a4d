package app.waveform;

/**
 * The waveform of one file: samples are peak levels (0..32767), one per equal slice of the file,
 * in order; duration is the file's length in milliseconds.
 */
public class WaveData {
    public final String path;
    public final short[] samples;
    public final int duration;

    public WaveData(String path, short[] samples, int duration) {
        this.path = path;
        this.samples = samples;
        this.duration = duration;
    }
}
