/*
 * Cuts a whole-second span out of a PCM WAV file by reading its 44-byte header, skipping to the
 * start offset and copying the span's bytes into a new file. cutWav takes the sample rate, channel
 * count and sample width from the source header and derives the byte rate from them. It then
 * writes a fresh header from buildWavHeader ahead of the copied audio, so the output declares the
 * requested length. Both methods assume the data chunk begins right after a 44-byte header.
 */
package app.media;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavCutter {

    /**
     * Fills the canonical 44-byte RIFF header with every multi-byte field little-endian; audioLen
     * is the data chunk size in bytes, and byteRate is written as given, not recomputed.
     */
    public static byte[] buildWavHeader(long audioLen, long sampleRate, int channelCount, int bitNumber,
                                        long byteRate) {
        byte[] header = new byte[44];

        header[0] = 'R'; // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        // The RIFF size counts everything after its own 8-byte tag and size field, i.e. audioLen +
        // 36; e.g. 529200 data bytes give 529236.
        long totalAudioLen = audioLen + 44 - 8;

        header[4] = (byte) (totalAudioLen & 0xff);
        header[5] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[6] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[7] = (byte) ((totalAudioLen >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 0x10;// format chunk size
        header[17] = 0x00;
        header[18] = 0x00;
        header[19] = 0x00;
        header[20] = 0x01;// format tag
        header[21] = 0x00;
        // Channel count occupies a two-byte field but only the low byte is set.
        header[22] = (byte) channelCount;
        header[23] = 0x00;
        header[24] = (byte) (sampleRate & 0x0ff);// Frames/second
        header[25] = (byte) ((sampleRate >> 8) & 0x0ff);
        header[26] = (byte) ((sampleRate >> 16) & 0x0ff);
        header[27] = (byte) ((sampleRate >> 24) & 0x0ff);
        header[28] = (byte) (byteRate & 0xff); // datarate
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align is the bytes per frame, e.g. 2 channels at 16 bits give 4.
        header[32] = (byte) (channelCount * bitNumber / 8); // sample frame size
        header[33] = 0x00;
        header[34] = (byte) bitNumber; // bits per sample
        header[35] = 0x00;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (audioLen & 0xff);
        header[41] = (byte) ((audioLen >> 8) & 0xff);
        header[42] = (byte) ((audioLen >> 16) & 0xff);
        header[43] = (byte) ((audioLen >> 24) & 0xff);

        return header;
    }


    /**
     * Returns the output path on success, or null when the header is short, the span is under one
     * second, the skip falls short, or any exception occurs.
     */
    public String cutWav(String input, String out, long startMillis, long endMillis) {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(input);
            byte[] header = new byte[44];
            int len = fis.read(header);
            if (len != header.length) {
                return null;
            }
            // The sample rate is stored little-endian at offsets 24 to 27, so the bytes are listed
            // from most to least significant before conversion.
            byte[] rateBytes = new byte[]{header[27], header[26], header[25], header[24]};
            int sampleRate = MediaUtils.bytesToInt(rateBytes);
            int channelCount = header[22];
            int bitNumber = header[34];
            // Any width other than 8 or 16 is treated as 16 for all offset arithmetic.
            if (bitNumber != 16 && bitNumber != 8) {
                bitNumber = 16;
            }
            // The product is computed in int and then widened; e.g. 44100 Hz stereo 16-bit gives
            // 176400 bytes per second.
            long wavByteRate = sampleRate * channelCount * (bitNumber / 8);

            // Integer division truncates to whole seconds, so 1000 ms and 1999 ms both map to
            // second 1 and yield null.
            long startSecond = startMillis / 1000;
            long endSecond = endMillis / 1000;
            if (startSecond == endSecond) {
                return null;
            }
            // Skipping from just past the header lands on the first frame of startSecond; e.g. 2 s
            // at 176400 B/s skips 352800 bytes.
            long byteStart = startSecond * wavByteRate;
            long skip = fis.skip(byteStart);
            // A short skip, such as a start beyond the end of the file, aborts with null.
            if (byteStart != skip) {
                return null;
            }
            // E.g. 2000 to 5000 ms at 176400 B/s gives 3 s, which is 529200 bytes.
            long cutLen = (endSecond - startSecond) * wavByteRate;
            fos = new FileOutputStream(out);
            fos.write(buildWavHeader(cutLen, sampleRate, channelCount, bitNumber, wavByteRate));
            byte[] buf = new byte[1024 * 1024];
            while ((len = fis.read(buf)) != -1) {
                // The last read writes only the remaining cutLen bytes and stops, dropping data
                // past the end second; the int cast holds because cutLen is at most len here.
                if (len >= cutLen) {
                    fos.write(buf, 0, (int) cutLen);
                    break;
                } else {
                    fos.write(buf, 0, len);
                }
                cutLen -= len;
            }
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return out;
        } catch (Exception e) {
            // any failure falls through to return null
        } finally {
            // Closes whichever streams were opened, covering the early null returns and
            // exceptions.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
