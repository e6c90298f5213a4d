/*
 * Implements the capture hooks with an Android AudioRecord producing 16-bit PCM, which a
 * background thread reads and hands to an encoder chosen by format code. configureCapture builds
 * the encoder, the sample buffer, the AudioRecord and any available audio effects. prepareCapture
 * starts a read thread that loops until stopCapture clears reading, and it skips reads while
 * capturing is false during a pause. The thread itself stops and frees the AudioRecord, the
 * effects and the encoder, then posts an EventBus message to onMessage, which reports either the
 * write error or the saved file. The volatile flags are shared between that thread and the
 * caller's thread, and peakLevel is written by the reader and read by the amplitude tick.
 */
package com.solvavan.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import app.download.EventBus;
import encoder.Encoder;
import encoder.Format3Encoder;
import encoder.Mono16kEncoder;
import encoder.Format100Encoder;
import encoder.Format101Encoder;

import java.io.IOException;
import java.util.Objects;

public class PcmRecorder extends BaseRecorder implements EventBus.Callback {

    private AudioRecord audioRecord;
    private Encoder encoder;
    private short[] buffer;
    private short peakLevel;
    private NoiseSuppressor noiseSuppressor;
    private AutomaticGainControl gainControl;
    private AcousticEchoCanceler echoCanceler;
    private int bufferSize;
    private volatile boolean reading;
    // true from the start of the read thread until it has released everything
    private volatile boolean threadActive;
    // false while paused: the read loop keeps running but skips reading
    private volatile boolean capturing;

    /**
     * Keeps the largest positive sample of the last chunk read. Negative samples never raise it,
     * so a chunk of only negative values gives 0.
     */
    private void updatePeak(short[] buffer, int size) {
        short max = 0;
        for (int i = 0; i < size; ++i) {
            if (buffer[i] > max) max = buffer[i];
        }
        peakLevel = max;
    }

    private void closeEncoder() {
        encoder.close();
    }

    private void encodeChunk(short[] buffer, int size) throws IOException {
        encoder.write(buffer, size);
    }

    /**
     * Reached through EventBus.sendMessage at the end of the read thread, after the encoder is
     * closed, with the write error that ended it, if any.
     */
    @Override
    public void onMessage(int position, int value_1, int value_2, Object object) {
        if (object instanceof IOException) {
            fail(2, ((IOException) object).getMessage());
        } else {
            notifyFinished();
        }
    }

    @Override
    boolean pauseCapture() throws Exception {
        // capturing is cleared first so the read loop stops calling read while the AudioRecord is
        // stopped; the loop itself keeps spinning until stopCapture.
        capturing = false;
        audioRecord.stop();
        return true;
    }

    /**
     * With a read thread, release is the same as stop: ending the loop makes the read thread free
     * the effects, the AudioRecord and the encoder. Without one they are freed here.
     */
    @Override
    void releaseCapture() throws Exception {
        // threadActive stays true until the read thread has freed everything, so this path frees
        // resources only when no thread owns them.
        if (!threadActive && audioRecord != null) {
            releaseAudio();
        }
        stopCapture();
    }

    /**
     * Frees the effects, the AudioRecord and the encoder. The AudioRecord is set to null so
     * currentAmplitude returns 0 and configureCapture can build a new one.
     */
    private void releaseAudio() {
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
        }
        if (gainControl != null) {
            gainControl.release();
        }
        if (echoCanceler != null) {
            echoCanceler.release();
        }
        // The AudioRecord is released after the effects that were created on its audio session.
        audioRecord.release();
        audioRecord = null;
        closeEncoder();
    }


    @Override
    void resumeCapture() throws Exception {
        // Setting capturing lets the running read loop resume reading once recording restarts.
        capturing = true;
        audioRecord.startRecording();
    }

    @Override
    void prepareCapture() throws Exception {
        // configureCapture must have built the AudioRecord. A missing or uninitialized one throws
        // here, and BaseRecorder.start turns that into fail(1).
        Objects.requireNonNull(audioRecord, "AudioRecord s null");
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            throw new IllegalStateException("AudioRecord`s state is STATE_UNINITIALIZED");
        }
        // A recorder that is already recording gets no second read thread.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // Both flags are set before the thread starts, so a stopCapture that arrives right
            // after still ends the loop, and releaseCapture sees the thread as the owner of the
            // resources.
            reading = true;
            threadActive = true;
            new Thread() {
                @Override
                public void run() {
                    capturing = true;
                    audioRecord.startRecording();
                    IOException writeError = null;
                    while (reading) {
                        if (capturing) {
                            // read waits for up to bufferSize samples; a zero or negative count is
                            // skipped without encoding.
                            int count = audioRecord.read(buffer, 0, bufferSize);
                            if (count > 0) {
                                try {
                                    encodeChunk(buffer, count);
                                } catch (IOException e) {
                                    // An encoder write error ends the loop early, but the teardown
                                    // below still runs, and the error is reported instead of a
                                    // saved file.
                                    writeError = e;
                                    break;
                                }
                                updatePeak(buffer, count);
                            }
                        }
                    }
                    // This teardown runs on the read thread once the loop ends, whether
                    // stopCapture or a write error ended it.
                    audioRecord.stop();
                    releaseAudio();
                    // This is cleared only after everything is freed, so a releaseCapture made in
                    // the meantime does not free anything a second time.
                    threadActive = false;

                    // A null writeError makes onMessage report the saved file.
                    EventBus.sendMessage(PcmRecorder.this, 0, 0, 0, writeError);
                }
            }.start();
        }
    }

    @Override
    void stopCapture() throws Exception {
        reading = false;
    }

    @Override
    short currentAmplitude() {
        if (audioRecord == null) return 0;
        // Scales the peak from the 16-bit range to 0..160. For example, a peak of 16384 gives
        // 16384 × 160 / 32768 = 80.
        return (short) (peakLevel * 160L / 32768L);
    }

    @Override
    void configureCapture(int audioSource, int sampleRate, int bitRate, int channelCount, int encoderFormat) throws Exception {
        // An AudioRecord is built only when none exists; releaseAudio sets it to null, so
        // reopening after fail builds a fresh one.
        if (audioRecord == null) {
            int config = channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            // Format 2 forces mono at 16 kHz whatever was asked. The overrides change only the
            // local parameters used below, not the stored fields.
            if (encoderFormat == 2) {
                config = AudioFormat.CHANNEL_IN_MONO;
                channelCount = 1;
                sampleRate = 16000;
                encoder = new Mono16kEncoder();
            } else if (encoderFormat == 101) {
                encoder = new Format101Encoder();
            } else if (encoderFormat == 100) {
                encoder = new Format100Encoder();
            } else if (encoderFormat == 3) {
                encoder = new Format3Encoder();
            } else {
                // An unknown code throws, and openCapture reports it as a configure error of type
                // 0.
                throw new IllegalArgumentException("unsupported encoder " + encoderFormat);
            }

            int periodSize = 120;
            // The encoder returns the chunk size, which sizes both the short buffer that read
            // fills and the AudioRecord's buffer argument.
            bufferSize = encoder.open(outputFile, sampleRate, bitRate, channelCount, periodSize);
            buffer = new short[bufferSize];
            audioRecord = new AudioRecord(audioSource, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            int sessionId = audioRecord.getAudioSessionId();

            // Each effect the device offers is attached to this recorder's session and enabled if
            // it is off; releaseAudio frees them.
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(sessionId);
                if (!noiseSuppressor.getEnabled()) {
                    noiseSuppressor.setEnabled(true);
                }
            }
            if (AutomaticGainControl.isAvailable()) {
                gainControl = AutomaticGainControl.create(sessionId);
                if (!gainControl.getEnabled()) {
                    gainControl.setEnabled(true);
                }
            }
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(sessionId);
                if (!echoCanceler.getEnabled()) {
                    echoCanceler.setEnabled(true);
                }
            }
            audioRecord.setPositionNotificationPeriod(periodSize);
        }
    }
}
