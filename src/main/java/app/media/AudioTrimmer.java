/*
 * Cuts a time window out of the first audio track of a media file and writes it to a new file
 * whose extension comes from the track's MIME type. openSource selects the track and prepares the
 * output, and trim then copies compressed samples between the start and end times without decoding
 * them. MP3 is written as raw sample bytes to a file stream, while AAC, M4A and AMR are wrapped in
 * an MPEG-4 container by a MediaMuxer. The extractor, muxer, stream and output path are instance
 * fields shared across these steps.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioTrimmer {

    private MediaExtractor extractor;
    private MediaMuxer muxer;
    private BufferedOutputStream rawOutput;
    private String outputPath;

    public AudioTrimmer() {
    }

    /**
     * Returns null for any other MIME type, which leaves the target's own extension in place.
     */
    private String extensionForMime(String mime) {
        if ("audio/amr-wb".equals(mime) || "audio/3gpp".equals(mime)) {
            return EXT_AMR;
        }
        if ("audio/mp4a-latm".equals(mime)) {
            return EXT_AAC;
        }
        if ("audio/mpeg".equals(mime)) {
            return EXT_MP3;
        }
        if ("audio/flac".equals(mime)) {
            return EXT_FLAC;
        }
        return null;
    }

    /**
     * Returns the muxer track index, 1 for raw MP3 output, or -1 when an argument is null, no
     * audio track exists or the format cannot be written. Only the first track whose MIME type
     * starts with 'audio' is used.
     */
    private int openSource(String source, String target) throws Exception {
        if (source == null || target == null) {
            return -1;
        }
        extractor = new MediaExtractor();
        extractor.setDataSource(source);
        int trackCount = extractor.getTrackCount();

        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime == null || !mime.startsWith("audio")) {
                continue;
            }
            extractor.selectTrack(i);
            String ext = extensionForMime(mime);
            outputPath = replaceExtension(target, ext);
            return startMuxer(outputPath, format);
        }

        return -1;
    }

    /**
     * Chooses the output mode from the path's extension, ignoring case. '.mp3' returns 1 without
     * creating a muxer, '.aac', '.m4a' and '.amr' add the track to a new MPEG-4 muxer and return
     * its index, and anything else, such as '.flac', returns -1.
     */
    private int startMuxer(String outputPath, MediaFormat format) {
        try {
            String path = outputPath.toLowerCase();
            if (path.endsWith(EXT_MP3)) {
                return 1;
            }
            if (!(path.endsWith(EXT_AAC)
                    || path.endsWith(EXT_M4A)
                    || path.endsWith(EXT_AMR))) {
                return -1;
            }
            muxer = new MediaMuxer(outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return muxer.addTrack(format);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Replaces everything from the last dot: 'clip.wav' with '.mp3' becomes 'clip.mp3'. A null
     * extension, or a name without a dot, is returned unchanged.
     */
    private String replaceExtension(String src, String dstExt) {
        if (dstExt == null) {
            return src;
        }
        int dotIndex = src.lastIndexOf(SEP_DOT);
        if (dotIndex == -1) {
            return src;
        }
        String baseName = src.substring(0, dotIndex);
        return baseName.concat(dstExt);
    }

    private void startOutput(String path) throws FileNotFoundException {
        if (muxer == null) {
            rawOutput = new BufferedOutputStream(new FileOutputStream(path));
            return;
        }
        // MediaMuxer must be started after addTrack and before any writeSampleData, and this order
        // in trim keeps that.
        muxer.start();
    }

    private void finishOutput() throws IOException {
        if (muxer == null) {
            rawOutput.flush();
            rawOutput.close();
            return;
        }

        muxer.stop();
        muxer.release();
    }

    private void writeSample(int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo info) throws IOException {
        if (muxer == null) {
            final byte[] chunk = new byte[info.size];
            buf.get(chunk, 0, info.size);
            rawOutput.write(chunk, 0, info.size);
            return;
        }

        muxer.writeSampleData(trackIndex, buf, info);
    }

    public String trim(String source, String target, long startMs, long endMs) {
        try {
            final int trackIndex = openSource(source, target);
            if (trackIndex == -1) {
                if (extractor != null) extractor.release();
                return null;
            }

            startOutput(outputPath);

            // Each sample must fit in this 500 KiB buffer, which is cleared after every write so
            // it is ready for the next read.
            final ByteBuffer buf = ByteBuffer.allocate(500 * 1024);
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Times are converted from milliseconds to the extractor's microseconds. The seek
            // lands on the closest sync sample, which can be a little before or after the
            // requested start.
            final long startUs = startMs * 1000;
            if (extractor.getSampleTime() < startUs) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            // calculate relative offsets
            final long endUs = endMs * 1000;
            long basePtsUs = -1;

            while (true) {
                final long presentationTimeUs = extractor.getSampleTime();
                // An end of -1 means copy until the extractor runs out of samples.
                final boolean untilEndOfFile = endMs == -1;

                if (untilEndOfFile || presentationTimeUs < endUs) {
                    info.size = extractor.readSampleData(buf, 0);

                    // readSampleData returns a negative size when no samples remain, and that ends
                    // the loop.
                    if (info.size >= 1) {

                        info.flags = extractor.getSampleFlags();
                        info.offset = 0;

                        // fix presentationTimeUs to start from 0
                        if (basePtsUs == -1) basePtsUs = presentationTimeUs;
                        // Rebases times to the first written sample. If that sample sits at
                        // 1,950,000 us, a later sample at 1,976,122 us is written at 26,122 us.
                        info.presentationTimeUs = presentationTimeUs - basePtsUs;

                        writeSample(trackIndex, buf, info);
                        ((Buffer) buf).clear();

                        extractor.advance();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            extractor.release();
            finishOutput();
            return outputPath;
        } catch (Exception e) {
            if (extractor != null) extractor.release();
            if (muxer != null) muxer.release();
            if (rawOutput != null) {
                try {
                    rawOutput.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    private static final String EXT_AMR = ".amr";
    private static final String EXT_MP3 = ".mp3";
    private static final String EXT_AAC = ".aac";
    private static final String EXT_FLAC = ".flac";
    private static final String EXT_M4A = ".m4a";

    private static final String SEP_DOT = ".";
}
