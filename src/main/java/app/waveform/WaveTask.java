package app.waveform;

import app.audio.FfmpegAudioEditor;
import app.media.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Works out the waveform of an audio file on its own thread: ffmpeg decodes the file to 8 kHz
 * mono 16-bit WAV, and each of count equal slices gets its peak level.
 */
public class WaveTask implements Runnable {
    private static final int SAMPLE_RATE = 8000;

    private final String path;
    private final int count;
    private WaveListener listener;

    private WaveTask(String path, int count) {
        this.path = path;
        this.count = count;
    }

    public static WaveTask create(String path, int count) {
        return new WaveTask(path, count);
    }

    public void setListener(WaveListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this, "WaveTask").start();
    }

    @Override
    public void run() {
        String wav = FileUtils.createTempPath(".wav");
        WaveData result = null;
        try {
            if (new FfmpegAudioEditor(path, wav).resample(path, wav, 1, SAMPLE_RATE, 0)) {
                result = readPeaks(new File(wav));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.delete(new File(wav));
        }
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    /** Reads the data chunk of the WAV; a partial result goes out after every 8 slices. */
    private WaveData readPeaks(File wav) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wav)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            in.skipBytes(8);
            long dataSize = -1;
            while (dataSize < 0) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                if ("data".equals(new String(id, "US-ASCII"))) {
                    dataSize = size;
                } else {
                    in.skipBytes((int) (size + (size & 1)));
                }
            }
            long total = dataSize / 2;
            short[] samples = new short[count];
            int duration = (int) (total * 1000 / SAMPLE_RATE);
            for (int i = 0; i < count; i++) {
                long n = (i + 1) * total / count - i * total / count;
                int peak = 0;
                for (long k = 0; k < n; k++) {
                    int v = Math.abs((short) Short.reverseBytes(in.readShort()));
                    if (v > peak) {
                        peak = v;
                    }
                }
                samples[i] = (short) Math.min(peak, Short.MAX_VALUE);
                if (listener != null && (i + 1) % 8 == 0 && i + 1 < count) {
                    listener.onProgress(new WaveData(path, samples.clone(), duration));
                }
            }
            return new WaveData(path, samples, duration);
        } catch (EOFException e) {
            return null;
        }
    }
}
