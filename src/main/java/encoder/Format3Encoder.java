/*
 * Encodes captured PCM to AAC-LC with MediaCodec, writing either an MP4 file through MediaMuxer or
 * raw ADTS frames, chosen by the output name. write fills codec input buffers and stamps each with
 * a time derived from the frames queued so far. After each attempt it drains whatever output is
 * ready. close queues an end-of-stream buffer, drains until the codec returns it, and releases the
 * codec and the sink. The muxer is started only when the codec reports its output format, so MP4
 * samples are written only after that.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Format 3: AAC-LC with the platform encoder. A ".m4a" output is an MP4 file (MediaMuxer); any
 * other name, such as ".aac", gets a raw ADTS stream.
 */
public class Format3Encoder extends Encoder {

    /**
     * A rate's position in this table is its ADTS sampling-frequency index: 44100 is 4.
     */
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodec codec;
    private MediaMuxer muxer;
    private FileOutputStream adts;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until the muxer adds the codec's output track.
     */
    private int track = -1;
    private int sampleRate;
    private int channels;
    private int rateIndex;
    /**
     * Per-channel frames handed to the codec so far. All presentation times are derived from it.
     */
    private long framesQueued;
    private byte[] frame = new byte[0];

    @Override
    public int open(File output, int sampleRate, int bitRate, int channels, int periodSize) throws IOException {
        int size = bufferSize(sampleRate, channels, periodSize);
        this.sampleRate = sampleRate;
        this.channels = channels;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // PcmRecorder hands over up to size samples, two bytes each
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, size * 2);
        boolean mp4 = output.getName().toLowerCase().endsWith(".m4a");
        if (!mp4) {
            // The index is needed only for ADTS headers. An unlisted rate such as 22000 gives -1
            // and fails here, before a codec is created.
            rateIndex = indexOf(sampleRate);
            if (rateIndex < 0) {
                throw new IllegalArgumentException("AAC has no " + sampleRate + " Hz");
            }
        }
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            if (mp4) {
                muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                adts = new FileOutputStream(output);
            }
        } catch (IOException | RuntimeException e) {
            // If configure, start or sink creation fails, the codec is released before the error
            // is rethrown.
            codec.release();
            throw e;
        }
        return size;
    }

    @Override
    public void write(short[] pcm, int size) throws IOException {
        int offset = 0;
        while (offset < size) {
            // This waits up to 10 ms for a free input buffer. On a negative index nothing is
            // queued, and the loop drains and tries again.
            int index = codec.dequeueInputBuffer(10_000);
            if (index >= 0) {
                ByteBuffer in = codec.getInputBuffer(index);
                in.clear();
                // whole frames only, so every buffer starts on the left channel
                int count = Math.min(size - offset, in.remaining() / 2 / channels * channels);
                in.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm, offset, count);
                // The timestamp is taken before framesQueued advances, so it marks the start of
                // this buffer.
                codec.queueInputBuffer(index, 0, count * 2, presentationUs(), 0);
                framesQueued += count / channels;
                offset += count;
            }
            // Draining without waiting frees output buffers, which lets the codec hand back input
            // buffers.
            drain(false);
        }
    }

    @Override
    public void close() {
        try {
            int index;
            do {
                // Draining while waiting keeps the codec from stalling on full output before it
                // frees an input buffer.
                index = codec.dequeueInputBuffer(10_000);
                drain(false);
            } while (index < 0);
            // An empty buffer carrying the end-of-stream flag makes the codec emit its final
            // frames.
            codec.queueInputBuffer(index, 0, 0, presentationUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            codec.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (IllegalStateException e) {
                    // nothing was written, so the muxer never started
                    e.printStackTrace();
                }
                muxer.release();
            }
            if (adts != null) {
                try {
                    adts.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private long presentationUs() {
        // Multiplying in long before dividing keeps precision: 44100 frames at 44100 Hz give
        // 1,000,000 µs.
        return framesQueued * 1_000_000L / sampleRate;
    }

    /** Writes the encoded frames; at the end it waits for the end-of-stream buffer. */
    private void drain(boolean end) throws IOException {
        while (true) {
            // While not ending, the zero timeout returns at once when nothing is ready.
            int index = codec.dequeueOutputBuffer(info, end ? 10_000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxer != null) {
                    // addTrack needs the codec's actual output format, which arrives here, so the
                    // muxer cannot start earlier.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                }
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                // Codec-config buffers are skipped; MP4 takes that data from the track format, and
                // ADTS frames do not carry it.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    out.position(info.offset).limit(info.offset + info.size);
                    if (muxer != null) {
                        muxer.writeSampleData(track, out, info);
                    } else {
                        writeAdts(out, info.size);
                    }
                }
                // Each dequeued buffer is released, including skipped ones, so the codec can reuse
                // it.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!end) {
                return;
            }
        }
    }

    /** 7-byte ADTS header (MPEG-4, AAC-LC, no CRC) before each frame. */
    private void writeAdts(ByteBuffer data, int size) throws IOException {
        // The 13-bit ADTS frame length counts the 7 header bytes as well as the payload.
        int length = size + 7;
        if (frame.length < length) {
            frame = new byte[length];
        }
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // The top two bits hold profile 1, which is AAC-LC's object type minus one. Then come the
        // rate index and the high channel bit. At 44100 Hz stereo this is 0x40 | 0x10 | 0 = 0x50.
        frame[2] = (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2));
        // The frame length is split over bytes 3 to 5. A length of 371 gives 0 in byte 3's low
        // bits, 46 in byte 4, and 3 in byte 5's top three bits.
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        // 0x1F and 0xFC set the 11-bit buffer fullness to all ones, which ADTS uses for variable
        // rate. The last two bits, 0, mean one raw data block per frame.
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        // Reading advances the buffer's position past the payload.
        data.get(frame, 7, size);
        adts.write(frame, 0, length);
    }

    private static int indexOf(int sampleRate) {
        for (int i = 0; i < ADTS_RATES.length; i++) {
            if (ADTS_RATES[i] == sampleRate) return i;
        }
        return -1;
    }
}
