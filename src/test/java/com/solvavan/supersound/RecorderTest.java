/*
 * Tests the voice recorder screen, its foreground notification service and RecorderManager under
 * Robolectric with a fake microphone. Microphone feeds a 440 Hz sine through AudioRecord's native
 * read and sleeps until that audio would have been captured, so the tests' wall-clock timing
 * matches the recorded length. Each test opens the recorder, drives its buttons or the service's
 * action intents, then checks the files in the recorder directory and probes them through Device.
 * RecorderManager is released after each test so the next one finds it idle.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvavan.recorder.AudioRecorderService;
import com.solvavan.recorder.VoiceRecorderActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.audio2.AudioLibrary;
import app.audio2.MediaManager;
import app.media.FileUtils;
import app.media.PermissionHelper;
import recording.RecorderManager;
import v89.solvavan.supersound.R;

/** The voice recorder: record, pause, resume and save; its notification; discard; a result for the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.FfprobeRetriever.class, RecorderTest.Microphone.class})
public class RecorderTest {

    /** The microphone: a 440 Hz tone, each read returning when a real one would have its samples. */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * The shadowed AudioRecord, read for its channel count and sample rate.
         */
        @RealObject
        private AudioRecord record;
        /**
         * Frames produced since this shadow was made; a frame is one sample per channel.
         */
        private long frames;
        /**
         * Frame count and wall-clock time at the latest start; reads are paced from these, so a
         * resume after a pause starts a new clock.
         */
        private long startFrame;
        private long startedAt;

        /** A twentieth of a second of 16-bit samples. */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // Integer division comes first: at 44100 Hz mono, 44100 / 20 = 2205 frames × 1 channel
            // × 2 bytes = 4410 bytes.
            return sampleRate / 20 * channels * 2;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            startedAt = System.currentTimeMillis();
            startFrame = frames;
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            int channels = record.getChannelCount();
            int rate = record.getSampleRate();
            for (int i = 0; i < size; i++) {
                // Samples are interleaved, so i / channels (integer division) gives every channel
                // of a frame the same phase; for example stereo samples 0 and 1 both use frame
                // frames + 0. Amplitude 8000 stays inside the short range.
                data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frames + i / channels) / rate));
            }
            // frames advances by whole frames read.
            frames += size / channels;
            // When the last sample read would exist on a real microphone; for example 4410 frames
            // at 44100 Hz are ready 100 ms after start.
            long ready = startedAt + (frames - startFrame) * 1000 / rate;
            try {
                // Sleeping until then paces the reader at real time; when the read is already
                // late, max keeps the sleep at zero.
                Thread.sleep(Math.max(0, ready - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the recording thread can still see it.
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    @Before
    public void grantAccess() {
        // The app's media permissions and the microphone are both granted, so the recorder starts
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getVideoAudioPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The recorder outlives the screen: each test leaves it as a new screen finds it. */
    @After
    public void releaseRecorder() {
        RecorderManager.getInstance().release();
    }

    /** Opens the recorder as a user does: Tools tab, "Voice recorder". */
    private static VoiceRecorderActivity openRecorder() {
        return (VoiceRecorderActivity) Device.openTool("Voice recorder");
    }

    private static void tap(Activity screen, int id) {
        // Each tap runs pending main-looper work so the screen reflects it at once.
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the recording run for a while. */
    private static void record(long millis) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each time, so posts the screen and service
        // make while recording get to run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static File[] recordings() {
        // Files in the recorder directory; a recording is already there while it runs.
        return FileUtils.getRecorderDir().listFiles();
    }

    @Test
    public void recordPauseResumeAndSaveGiveOneFileInTheChosenFormat() throws Exception {
        VoiceRecorderActivity recorder = openRecorder();
        tap(recorder, R.id.tv_mimeType);
        Spinner format = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_format);
        // Index 2 of the format spinner is mp3, as the label check below shows.
        format.setSelection(2);
        Device.confirm();
        assertEquals("mp3", ((TextView) recorder.findViewById(R.id.tv_mimeType)).getText().toString());

        long start = System.currentTimeMillis();
        tap(recorder, R.id.btn_recorder);
        record(1000);
        // The second tap pauses; the third resumes.
        tap(recorder, R.id.btn_recorder);
        long paused = System.currentTimeMillis();
        record(1500);
        long resumed = System.currentTimeMillis();
        tap(recorder, R.id.btn_recorder);
        record(1000);
        tap(recorder, R.id.btn_save);
        // Only the two running spans count: paused − start plus save − resumed, about 1000 + 1000
        // = 2000 ms, with the 1500 ms pause left out.
        long recorded = System.currentTimeMillis() - resumed + paused - start;

        String path = Device.shown(Device.awaitResult(recorder)).get(0);
        File file = new File(path);
        // The name is recording_ with an 8-digit and a 6-digit stamp, then .mp3.
        assertTrue(file.getName(), file.getName().matches("recording_\\d{8}-\\d{6}\\.mp3"));
        // The saved file is the only one in the recorder directory.
        assertEquals(List.of(file), List.of(recordings()));
        assertEquals("mp3", Device.probe(path).get("codec_name"));
        // The pause is left out: the file holds the time recorded, not the time passed.
        assertEquals(recorded, Device.durationMs(path), 700);
        // The new file is added to the library's first folder and to MediaManager's audio list.
        assertTrue(AudioLibrary.getInstance().getFolder(0).getItems().stream().anyMatch(f -> f.getPath().equals(path)));
        assertTrue(MediaManager.getInstance().getAudios().stream().anyMatch(f -> f.getPath().equals(path)));
        // Saving closes the screen.
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void theNotificationShowsWhileRecordingAndItsActionsToggleAndStop() throws Exception {
        VoiceRecorderActivity recorder = openRecorder();
        RecorderManager manager = RecorderManager.getInstance();
        View save = recorder.findViewById(R.id.btn_save);
        assertFalse(manager.isRecording());
        // Save stays hidden until a recording starts.
        assertEquals(View.INVISIBLE, save.getVisibility());

        tap(recorder, R.id.btn_recorder);
        assertTrue(manager.isRecordingActive());
        assertEquals(View.VISIBLE, save.getVisibility());
        // Starting a recording starts AudioRecorderService; Robolectric only records that start,
        // so the test builds the service from the intent and runs its start command itself.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioRecorderService.class.getName(), show.getComponent().getClassName());
        ServiceController<AudioRecorderService> service =
                Robolectric.buildService(AudioRecorderService.class, show).create().startCommand(0, 1);
        // The service runs in the foreground with notification id 3.
        assertEquals(3, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(recorder.getString(R.string.audio_recording), notificationText(service));
        record(500);

        // Action key 2 toggles between pause and record, and the notification text follows.
        action(service, 2);
        assertTrue(manager.isRecording());
        assertFalse(manager.isRecordingActive());
        assertEquals(recorder.getString(R.string.record_paused), notificationText(service));
        action(service, 2);
        assertTrue(manager.isRecordingActive());
        assertEquals(recorder.getString(R.string.audio_recording), notificationText(service));
        record(500);

        // Action key 3 stops and saves the recording, and the service leaves the foreground.
        action(service, 3);
        assertFalse(manager.isRecording());
        String path = Device.shown(Device.awaitResult(recorder)).get(0);
        assertTrue(Device.durationMs(path) > 0);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void discardKeepsNothing() throws Exception {
        VoiceRecorderActivity recorder = openRecorder();
        tap(recorder, R.id.btn_recorder);
        record(500);
        // The recording's file exists while it runs.
        assertEquals(1, recordings().length);

        tap(recorder, R.id.btn_give_up);
        Device.confirm();
        // A confirmed discard deletes the file; the screen stays open, starts nothing and hides
        // save again.
        Device.await(() -> recordings().length == 0);
        assertFalse(RecorderManager.getInstance().isRecording());
        assertNull(shadowOf(recorder).getNextStartedActivity());
        assertFalse(recorder.isFinishing());
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void autoRecorderStartsAtOnceAndRequireResultReturnsAContentUri() throws Exception {
        // autoRecorder starts recording as the screen is set up; require_result makes save return
        // the file to the caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecorderActivity.class)
                .putExtra("autoRecorder", true)
                .putExtra("require_result", true);
        Device.sharedFoldersInTheStorageRoot();
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class, intent).setup().get();
        assertTrue(RecorderManager.getInstance().isRecordingActive());
        // The notification goes up with the recording and stays while the screen shows.
        Intent notify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Action key 1 puts the notification up, and it is sent only once.
        assertEquals(1, notify.getIntExtra("action_key", 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        record(800);

        tap(recorder, R.id.btn_save);
        Device.await(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Uri uri = shadowOf(recorder).getResultIntent().getData();
        // A content Uri that the caller may read: a file Uri can't leave the app.
        assertEquals("com.solvavan.supersound.fileprovider", uri.getAuthority());
        // Read permission travels with the result intent.
        assertTrue((shadowOf(recorder).getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File saved = recordings()[0];
        // The Uri's last segment names the saved file.
        assertEquals(List.of(saved.getName()), List.of(uri.getLastPathSegment()));
        // The probe finds an audio stream in the saved file.
        assertEquals("yes", Device.probe(saved.getPath()).get("audio"));
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }

    /** What the notification's action with this key does. */
    private static void action(ServiceController<AudioRecorderService> service, int key) {
        // withIntent sets the intent the next start command sees, and the key doubles as the start
        // id.
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), AudioRecorderService.class)
                .putExtra("action_key", key)).startCommand(0, key);
        ShadowLooper.idleMainLooper();
    }

    private static String notificationText(ServiceController<AudioRecorderService> service) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The text line of the latest foreground notification.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
