package encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;

/**
 * Writes the 16-bit PCM that PcmRecorder captures (interleaved when stereo) to the output file.
 * open, then write any number of times, then close, all on the recorder's read thread.
 */
public abstract class Encoder {

    /**
     * Creates the output and returns the capture buffer size, which PcmRecorder uses both as the
     * length of its short[] and as AudioRecord's buffer size in bytes.
     */
    public abstract int open(File output, int sampleRate, int bitRate, int channels, int periodSize) throws IOException;

    public abstract void write(short[] pcm, int size) throws IOException;

    /** Finishes the file. Errors are only printed, so the recorder still reports the finish. */
    public abstract void close();

    /**
     * AudioRecord's minimum buffer in bytes, rounded up so that it holds whole notification periods
     * of 16-bit samples.
     */
    static int bufferSize(int sampleRate, int channels, int periodSize) {
        int config = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int bytes = AudioRecord.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
        if (bytes <= 0) {
            throw new IllegalArgumentException("unsupported capture " + sampleRate + " Hz, " + channels + " channels");
        }
        int samples = bytes / 2;
        if (samples % periodSize != 0) {
            samples += periodSize - samples % periodSize;
        }
        return samples * 2;
    }
}
