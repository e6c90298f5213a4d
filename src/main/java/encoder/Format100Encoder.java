/*
 * Encodes captured 16-bit PCM to constant-bitrate MP3 as it arrives, using jump3r's encoder core.
 * open wires the library's modules, sets and validates the encoder flags, then opens the file.
 * write splits the interleaved samples into per-channel int arrays and appends whatever MP3 bytes
 * the encoder returns. close flushes the remaining frames, frees the encoder state and closes the
 * stream. The channel arrays and the MP3 buffer are kept across writes and only grow.
 */
package encoder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Format 100: MP3 (".mp3"), constant bit rate, encoded as the samples arrive with jump3r, the
 * Java port of LAME. Only its encoder core is used (its LameEncoder wrapper needs javax.sound,
 * which Android lacks).
 */
public class Format100Encoder extends Encoder {

    private Lame lame;
    private LameGlobalFlags flags;
    private FileOutputStream out;
    private int channels;
    /**
     * left, right and mp3 start empty, so the first write allocates them at its frame count.
     */
    private int[] left = new int[0];
    private int[] right = new int[0];
    private byte[] mp3 = new byte[0];

    @Override
    public int open(File output, int sampleRate, int bitRate, int channels, int periodSize) throws IOException {
        // Computing the buffer size first means an unsupported capture format throws before any
        // encoder state or file exists.
        int size = bufferSize(sampleRate, channels, periodSize);
        this.channels = channels;

        // The module wiring LAME's C code gets from its globals.
        lame = new Lame();
        GainAnalysis gain = new GainAnalysis();
        BitStream bits = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePvt = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        lame.setModules(gain, bits, presets, quantizePvt, quantize, vbrTag, version, id3, mpg);
        bits.setModules(gain, mpg, version, vbrTag);
        id3.setModules(bits, version);
        presets.setModules(lame);
        quantize.setModules(bits, reservoir, quantizePvt, takehiro);
        quantizePvt.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bits);
        takehiro.setModules(quantizePvt);
        vbrTag.setModules(lame, bits, version);
        mpg.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        flags = lame.lame_init();
        flags.num_channels = channels;
        flags.in_samplerate = sampleRate;
        flags.out_samplerate = sampleRate;
        // LAME takes the bitrate in kbit/s: 128000 bps becomes 128.
        flags.brate = bitRate / 1000;
        flags.mode = channels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        // LAME's "-q 5": fast enough to keep up with live capture
        flags.quality = 5;
        // The tag state is initialised and then automatic writing is turned off, so the encoder
        // adds no tag data on its own.
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        // the Xing/Info frame would need rewriting at the end; CBR plays without it
        flags.bWriteVbrTag = false;
        // A negative result means LAME rejected this rate and bitrate pair. The exception comes
        // before the output file is opened.
        if (lame.lame_init_params(flags) < 0) {
            throw new IllegalArgumentException("MP3 cannot encode " + sampleRate + " Hz at " + bitRate + " bps");
        }
        out = new FileOutputStream(output);
        return size;
    }

    @Override
    public void write(short[] pcm, int size) throws IOException {
        // Frames are per-channel sample groups: 2048 interleaved stereo shorts make 1024 frames.
        int frames = size / channels;
        if (left.length < frames) {
            left = new int[frames];
            // right is allocated even for mono, because the encoder call always takes both arrays.
            right = new int[frames];
            // LAME's worst case: 1.25 * samples + 7200
            mp3 = new byte[frames * 5 / 4 + 7200];
        }
        for (int i = 0; i < frames; i++) {
            // Shifting left by 16 puts the 16-bit sample at the top of a 32-bit int, the
            // full-scale range lame_encode_buffer_int works in. For example, 1 becomes 65536.
            left[i] = pcm[i * channels] << 16;
            // For mono, the left samples are repeated as the right channel.
            right[i] = channels == 1 ? left[i] : pcm[i * channels + 1] << 16;
        }
        // The result can be 0 when too few samples have arrived to finish a frame. LAME holds them
        // until the next call or the flush.
        int length = lame.lame_encode_buffer_int(flags, left, right, frames, mp3, 0, mp3.length);
        if (length < 0) {
            throw new IOException("MP3 encoding failed: " + length);
        }
        out.write(mp3, 0, length);
    }

    @Override
    public void close() {
        try {
            // If close comes before any write, mp3 is still empty, so the flush gets a buffer of
            // LAME's 7200-byte minimum.
            if (mp3.length < 7200) {
                mp3 = new byte[7200];
            }
            // The flush writes out the samples LAME still holds as the final frames.
            int length = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
            if (length > 0) {
                out.write(mp3, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so the encoder state is freed and the stream closed even when
            // the flush failed.
            lame.lame_close(flags);
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
