/*
 * Writes 16-bit PCM straight into a WAV file. open writes a 44-byte header whose two size fields
 * are left at zero. write appends the samples little-endian and counts the data bytes. close seeks
 * back to fill in both sizes. A RandomAccessFile is used so that close can seek back.
 */
package encoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Format 101: WAV (".wav"), 16-bit PCM. The sizes in the header are filled in on close.
 */
public class Format101Encoder extends Encoder {

    private RandomAccessFile file;
    private byte[] bytes = new byte[0];
    /**
     * The byte count after the header, used for both sizes at close.
     */
    private long dataSize;

    @Override
    public int open(File output, int sampleRate, int bitRate, int channels, int periodSize) throws IOException {
        int size = bufferSize(sampleRate, channels, periodSize);
        file = new RandomAccessFile(output, "rw");
        // Truncating means an older, longer file at this path leaves no stale bytes after the new
        // data.
        file.setLength(0);
        file.write(header(sampleRate, channels));
        return size;
    }

    @Override
    public void write(short[] pcm, int size) throws IOException {
        if (bytes.length < size * 2) {
            bytes = new byte[size * 2];
        }
        for (int i = 0; i < size; i++) {
            // WAV is little-endian, so the low byte goes first: 0x1234 is written as 0x34, 0x12.
            bytes[i * 2] = (byte) pcm[i];
            bytes[i * 2 + 1] = (byte) (pcm[i] >> 8);
        }
        file.write(bytes, 0, size * 2);
        dataSize += size * 2;
    }

    @Override
    public void close() {
        try {
            file.seek(4);
            // writeInt is big-endian, so the bytes are reversed. The RIFF size excludes its own
            // 8-byte prefix: 1000 data bytes give 36 + 1000 = 1036.
            file.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
            file.seek(40);
            file.writeInt(Integer.reverseBytes((int) dataSize));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields not set stay zero, including the sizes at offsets 4 and 40. Byte rate is rate × block
     * align: 44100 Hz stereo gives 176400.
     */
    private static byte[] header(int sampleRate, int channels) {
        int blockAlign = channels * 2;
        byte[] h = new byte[44];
        ascii(h, 0, "RIFF");
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        intLe(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) channels;
        intLe(h, 24, sampleRate);
        intLe(h, 28, sampleRate * blockAlign);
        h[32] = (byte) blockAlign;
        h[34] = 16;
        ascii(h, 36, "data");
        return h;
    }

    private static void ascii(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) s.charAt(i);
    }

    private static void intLe(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }
}
