package wave;

/**
 * Overview of a finished recording: a fixed number of level peaks and the largest of them.
 */
public class Waveform {
    public short[] peaks;
    public short maxPeak;
}
