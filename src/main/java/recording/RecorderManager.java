/*
 * Drives one app-wide PCM recorder. toggleRecording starts, pauses or resumes it, startRecording
 * builds an output file from stored preferences, and finishRecording turns the buffered amplitudes
 * into a 300-point waveform before stopping. The manager registers itself as the recorder's
 * listener, relays every callback to its own listener list and buffers amplitudes from onProgress.
 * beginRecording and stopRecording only send commands to AudioRecorderService, and the
 * notification methods do nothing until beginRecording has created the notifier. The current file
 * path is kept in PreferenceStore while a recording runs.
 */
package recording;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.text.format.DateFormat;

import listener.RecorderListener;

import com.solvavan.recorder.AudioRecorderService;
import com.solvavan.recorder.BaseRecorder;
import com.solvavan.recorder.PcmRecorder;
import com.solvavan.recorder.VoiceRecorderActivity;
import com.solvavan.supersound.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.media.FileUtils;
import app.media.NotificationHelper;
import app.media.PreferenceStore;

import wave.Waveform;

public class RecorderManager implements RecorderListener {

    /**
     * One recorder is shared by every caller through the singleton. release destroys it, and the
     * field is never replaced.
     */
    private final BaseRecorder recorder = new PcmRecorder();
    /**
     * Amplitudes gathered from onProgress since the last start or finish, which finishRecording
     * reads to build the waveform.
     */
    private final SampleBuffer sampleBuffer = new SampleBuffer();
    private WaveformData waveformData;
    private NotificationHelper serviceNotifier;
    /**
     * Cached threshold from parsePercent; 0 means it has not been parsed yet.
     */
    private int percentValue;
    private boolean enabled;

    private RecorderManager() {
        // Read once here, so later preference changes do not reach isEnabled.
        enabled = PreferenceStore.getInstance().isPauseOnPowerLow();
    }

    private final ArrayList<RecorderListener> recorderListeners = new ArrayList<>();

    public static RecorderManager getInstance() {
        return Holder.instance;
    }

    public boolean isMonitoring() {
        return PreferenceStore.getInstance().isPauseOnCall();
    }
    private int parsePercent() {
        String[] values = getPercentOptions();
        String value = values[PreferenceStore.getInstance().getPowerLowIndex()];
        // Drops the trailing percent sign: stored index 1 picks "10%" and returns 10. An index
        // outside 0 to 2 throws.
        return Integer.parseInt(value.substring(0, value.length() - 1));
    }

    private File createOutputFile() {
        int[] formats = new int[]{3, 3, 100, 101};
        int[] audioSources = new int[]{MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.CAMCORDER};
        int[] params = PreferenceStore.getInstance().getRecorderParams();
        // Sample rates of 128000 and 96000 are kept only in debug builds. Otherwise both the
        // stored settings and the local array are set to 44100, so the file name and the recorder
        // agree.
        if ((params[0] == 128000 || params[0] == 96000) && !App.instance.isDebugBuild()) {
            PreferenceStore.getInstance().setRecorderParams(44100, params[1], params[2], params[3]);
            params[0] = 44100;
        }

        // Any rate above 48000 forces format index 3, which gives the wav extension here and the
        // last entry of formats below, whatever params[3] holds.
        String ext = getFormatExtension(params[0] > 48000 ? 3 : params[3]);
        String fileName = "recording_" + DateFormat.format("yyyyMMdd-HHmmss", new Date()) + "." + ext;
        File file = FileUtils.getRecorderFile(fileName);
        // With no file there is no recording: startRecording sees null and returns without
        // starting the recorder.
        if (file == null) {
            return null;
        }

        // Bit rate is stored in thousands, so a stored 128 is passed as 128000.
        recorder.configure(
                audioSources[PreferenceStore.getInstance().getMicSourceIndex()],
                params[0], //sample rate
                params[1] * 1000,//bit rate
                params[2],//channels
                formats[params[0] > 48000 ? 3 : params[3]],
                file);
        return file;
    }

    private void startRecording() {
        File file = createOutputFile();
        if (file == null) {
            return;
        }

        recorder.setListener(this);
        recorder.start();
        // Clears leftover amplitudes so the next waveform covers only this recording.
        sampleBuffer.clear();
        // Stores the path for the current recording. finishRecording clears it when the
        // recording stops.
        PreferenceStore.getInstance().setRecordingAudioPath(file.getAbsolutePath());
    }

    @Override
    public void onProgress(short amplitude, long elapsedMillis, long fileSize) {
        // Listeners are called in the order they were added, and then the amplitude is buffered
        // for the waveform.
        for (int i = 0; i < recorderListeners.size(); i++) {
            recorderListeners.get(i).onProgress(amplitude, elapsedMillis, fileSize);
        }
        sampleBuffer.addSample(amplitude);
    }

    @Override
    public void onStarted() {
        for (int i = 0; i < recorderListeners.size(); i++) {
            recorderListeners.get(i).onStarted();
        }
    }

    public void addListener(RecorderListener listener) {
        recorderListeners.add(listener);
    }

    @Override
    public void onPaused() {
        for (int i = 0; i < recorderListeners.size(); i++) {
            recorderListeners.get(i).onPaused();
        }
    }

    public int getPercent() {
        // Parses on the first call and caches the result. Because 0 marks "not parsed", a parsed 0
        // would be parsed again, but the options only hold 20, 10 and 5.
        if (percentValue == 0) {
            percentValue = parsePercent();
        }
        return percentValue;
    }

    public String[] getPercentOptions() {
        return new String[]{"20%", "10%", "5%"};
    }

    public String getFormatExtension(int format) {
        // Indexes 0 to 3 map to aac, m4a, mp3 and wav; any other value gives an empty extension.
        return format == 0 ? "aac" : format == 1 ? "m4a" : format == 2 ? "mp3" : format == 3 ? "wav" : "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRecordingActive() {
        // True only while running and not paused; a paused recording still counts for isRecording.
        return isRecording() && !recorder.isPaused();
    }

    public boolean isRecording() {
        return recorder.isRunning();
    }

    public void stopRecording(Context context) {
        // Asks AudioRecorderService for action 4 only while a recording runs and notifications are
        // allowed. Any exception from starting the service is printed and swallowed.
        if (isRecording() && NotificationHelper.areNotificationsEnabled(context)) {
            try {
                Intent serviceIntent = new Intent(context, AudioRecorderService.class);
                serviceIntent.putExtra("action_key", 4);
                context.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void beginRecording(Context context) {
        if (isRecording() && NotificationHelper.areNotificationsEnabled(context)) {
            // Creates the notifier that showNotification and updateNotification need; until this
            // runs, both do nothing.
            if (serviceNotifier == null) {
                serviceNotifier = new NotificationHelper();
            }
            Intent serviceIntent = new Intent(context, AudioRecorderService.class);
            serviceIntent.putExtra("action_key", 1);
            context.startService(serviceIntent);
        }
    }

    public void pauseRecording() {
        // Does nothing when the recorder is stopped or already paused.
        if (recorder.isRunning() && !recorder.isPaused()) {
            recorder.pause();
        }
    }

    @Override
    public void onError(int type, String msg) {
        for (int i = 0; i < recorderListeners.size(); i++) {
            recorderListeners.get(i).onError(type, msg);
        }
    }

    @Override
    public void onStopped() {
        for (int i = 0; i < recorderListeners.size(); i++) {
            recorderListeners.get(i).onStopped();
        }
    }

    @Override
    public void onSaved(File file, long size, long duration) {
        for (int i = 0; i < recorderListeners.size(); i++) {
            recorderListeners.get(i).onSaved(file, size, duration);
        }
    }

    /**
     * Destroys the shared recorder and drops every listener; the singleton keeps the destroyed
     * recorder afterwards.
     */
    public void release() {
        recorder.destroy();
        recorderListeners.clear();
    }

    public void removeListener(RecorderListener listener) {
        recorderListeners.remove(listener);
    }

    public void showNotification(Service service) {
        if (serviceNotifier != null) {
            // Passes whether recording is active, plus an intent that opens VoiceRecorderActivity
            // as the tap target.
            serviceNotifier.startRecordForeground(service, isRecordingActive(), recorderScreen(service));
        }
    }

    /**
     * Tap target of the notification: the recorder screen.
     */
    private static Intent recorderScreen(Context context) {
        return new Intent(context, VoiceRecorderActivity.class);
    }

    public void finishRecording() {
        if (recorder.isRunning()) {
            // Reuses one WaveformData across recordings, resetting it instead of allocating a new
            // one.
            if (waveformData == null) {
                waveformData = new WaveformData();
            } else {
                waveformData.reset();
            }

            // The waveform is built from the buffer before the buffer is cleared. Then the
            // recorder stops and the stored path is removed.
            waveformData.fillWaveform(sampleBuffer);
            sampleBuffer.clear();
            recorder.stop();
            PreferenceStore.getInstance().setRecordingAudioPath(null);
        }
    }

    public void toggleRecording() {
        // Three-way switch: resumes a paused recording, pauses a running one, or starts a new one
        // when stopped.
        if (recorder.isRunning()) {
            if (recorder.isPaused()) {
                recorder.resume();
            } else {
                recorder.pause();
            }
        } else {
            startRecording();
        }
    }

    public void updateNotification(Service service) {
        if (serviceNotifier != null) {
            serviceNotifier.startRecordForeground(service, isRecordingActive(), recorderScreen(service));
        }
    }

    /**
     * Holder idiom: class loading creates the instance once, on the first getInstance call.
     */
    private static class Holder {
        private static final RecorderManager instance = new RecorderManager();
    }

    private static class SampleBuffer {
        ArrayList<Long> timestamps = new ArrayList<>();
        ArrayList<Short> levels = new ArrayList<>();

        void addSample(short sample) {
            levels.add(sample);
        }

        void clear() {
            timestamps.clear();
            levels.clear();
        }
    }

    private static class WaveformData {
        Waveform waveform = new Waveform();
        ArrayList<Long> timestamps = new ArrayList<>();
        long sampleCount = 0;

        void reset() {
            sampleCount = 0;
            timestamps.clear();
            waveform.peaks = null;
            waveform.maxPeak = 0;
        }

        void fillWaveform(SampleBuffer sampleBuffer) {
            // sampleCount is the number of buffered amplitudes. Fewer than 300 gives step 0, which
            // leaves every peak at 0 and maxPeak unchanged.
            sampleCount = sampleBuffer.levels.size();
            timestamps.addAll(sampleBuffer.timestamps);
            waveform.peaks = new short[300];
            int total = waveform.peaks.length;
            int step = (int) (sampleCount / total);
            if (step != 0) {
                // Example: 1200 samples give step 4, count 75 and chunkSize 300. Quarter 0 reads
                // indices 0, 4 up to 296, quarter 1 reads 300 up to 596, and the four quarters
                // together fill all 300 peaks.
                int count = total / 4;
                int chunkSize = (int) (sampleCount / 4);
                int counter = 0;
                // Take evenly spaced samples from each quarter of the recording
                for (int partIndex = 0; partIndex < 4; partIndex++) {
                    // 75 * step never exceeds sampleCount / 4, so each quarter stays inside its
                    // own chunk and num stays inside the buffer.
                    int partEnd = (count * step) + (partIndex * chunkSize);
                    for (int num = partIndex * chunkSize; num < partEnd; num += step) {
                        short sample = sampleBuffer.levels.get(num);
                        waveform.peaks[counter++] = sample;
                        // maxPeak tracks the largest sampled amplitude; reset sets it back to 0
                        // between recordings.
                        if (sample > waveform.maxPeak) {
                            waveform.maxPeak = sample;
                        }
                    }
                }
            }
        }
    }
}
