/*
 * Tests the two Tools-tab features that create a file without a source: a silent clip and text to
 * speech. openCreateTool opens MainActivity, taps a tool row and rebuilds the activity that the
 * tap started, using the same Intent. The SpeechEngine shadow replaces TextToSpeech: it reports
 * SUCCESS on the main looper and writes a 220 Hz wav from a background thread, one tenth of a
 * second per character. Each test then reads the finished path and checks its length, its place in
 * the music folder and the libraries. A separate test checks that a zero length or a blank text
 * creates nothing.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.audio2.AudioLibrary;
import app.audio2.MediaManager;
import app.media.FileUtils;
import v89.solvavan.supersound.R;

/**
 * The tools that make a new file from nothing, started from the Tools tab: a silent clip of the
 * chosen length, and the typed text spoken by the device's speech engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.FfprobeRetriever.class, CreateAudioTest.SpeechEngine.class})
public class CreateAudioTest {

    /**
     * The host's speech engine: it connects (onInit SUCCESS) and speaks a text into a wav file
     * as long as a tenth of a second per character, then reports done from its own thread.
     */
    @Implements(TextToSpeech.class)
    public static class SpeechEngine extends ShadowTextToSpeech {

        /**
         * onInit is posted to the main looper rather than called directly, so the screen gets the
         * callback after construction, as with a real engine.
         */
        @Implementation
        @Override
        protected int initTts() {
            // Tests must idle the main looper before the create button turns enabled.
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId)
                throws IOException {
            // Records the text; its own file content is replaced below.
            super.synthesizeToFile(text, params, file, utteranceId);
            // The listener is captured before the thread starts, so the thread reports to the
            // listener set at the moment of the call.
            UtteranceProgressListener listener = getUtteranceProgressListener();
            new Thread(() -> {
                try {
                    // The length is text.length()/10 seconds; "Hello there, world" has 18
                    // characters, which gives 1.8 s, the 1800 ms asserted later. The output is
                    // mono, 22050 Hz, 16-bit PCM WAV.
                    Device.ffmpeg("-f", "lavfi", "-i", "sine=frequency=220:duration=" + text.length() / 10f,
                            "-ar", "22050", "-ac", "1", "-c:a", "pcm_s16le", "-f", "wav", file.getAbsolutePath());
                    // onStart and onDone are called from this background thread, not the main one.
                    listener.onStart(utteranceId);
                    listener.onDone(utteranceId);
                } catch (Throwable e) {
                    // Any failure, including a missing ffmpeg, is reported to the listener as
                    // ERROR_OUTPUT.
                    listener.onError(utteranceId, TextToSpeech.ERROR_OUTPUT);
                }
            }).start();
            // SUCCESS is returned at once, before the file has been written.
            return TextToSpeech.SUCCESS;
        }
    }

    /** Opens the main screen and taps the tool, which starts its screen directly. */
    private static ActivityController<? extends Activity> openCreateTool(String tool) throws Exception {
        Device.place(List.of(), List.of());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PickerTest.clickRow(main.findViewById(R.id.recyclerView), tool);
        // The tap only starts the tool's screen. The started Intent is read back and the screen is
        // built with it, so its extras are kept.
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Taps the length, turns the wheels and confirms. */
    private static void pickLength(Activity screen, int minute, int second, int tenth) {
        // The tap opens the length dialog, and idling the looper lets it show before it is read as
        // the latest dialog.
        screen.findViewById(R.id.tv_duration).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(minute);
        ((NumberPicker) dialog.findViewById(R.id.np_second)).setValue(second);
        ((NumberPicker) dialog.findViewById(R.id.np_dot_second)).setValue(tenth);
        Device.confirm();
    }

    private static void create(Activity screen) {
        screen.findViewById(R.id.btn_create).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void silenceOfTheChosenLengthIsSaved() throws Exception {
        Activity screen = openCreateTool("Silence").get();
        assertTrue(screen instanceof SilenceAudioCreateActivity);
        // 0 minutes, 2 seconds and 5 tenths ask for 2.5 s, checked below as 2500 ms within 100 ms.
        pickLength(screen, 0, 2, 5);
        create(screen);

        String out = Device.shown(Device.awaitResult(screen)).get(0);
        // The first silence file is named silence_1.mp3 in the music folder.
        assertEquals(new File(FileUtils.getMusicDir(), "silence_1.mp3").getAbsolutePath(), out);
        assertEquals(2500, Device.durationMs(out), 100);
        // A mean volume below -80 dB means the clip is silent.
        assertTrue(Device.meanVolume(out) < -80);
        assertTrue(screen.isFinishing());
        // The new file must also be listed by MediaManager.
        assertTrue(MediaManager.getInstance().getAudios().stream().anyMatch(f -> f.getPath().equals(out)));
    }

    @Test
    public void typedTextIsSpokenIntoTheMusicFolder() throws Exception {
        ActivityController<? extends Activity> controller = openCreateTool("Text to speech");
        Activity screen = controller.get();
        assertTrue(screen instanceof TTSActivity);
        // The button waits for the engine to connect.
        Device.await(() -> screen.findViewById(R.id.btn_create).isEnabled());
        ((EditText) screen.findViewById(R.id.et_text)).setText("Hello there, world");
        create(screen);

        String out = Device.shown(Device.awaitResult(screen)).get(0);
        assertEquals(new File(FileUtils.getMusicDir(), "tts_1.wav").getAbsolutePath(), out);
        assertEquals(1800, Device.durationMs(out), 100);
        // The shadow of the last TextToSpeech built, which is the one this screen used.
        SpeechEngine engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Hello there, world", engine.getLastSynthesizeToFileText());
        // The engine's own file was moved, not left behind.
        assertFalse(engine.getLastSynthesizeToFile().exists());
        assertTrue(AudioLibrary.getInstance().getFolder(0).getItems().stream().anyMatch(f -> f.getPath().equals(out)));
        // Closing the screen releases the engine.
        controller.pause().stop().destroy();
        assertTrue(engine.isShutdown());
    }

    @Test
    public void zeroLengthAndEmptyTextMakeNothing() throws Exception {
        Activity silence = openCreateTool("Silence").get();
        // An all-zero length is refused with the silence_length_zero toast. No screen is started
        // and the silence screen stays open.
        pickLength(silence, 0, 0, 0);
        create(silence);
        assertEquals(silence.getString(R.string.silence_length_zero), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(silence).getNextStartedActivity());
        assertFalse(silence.isFinishing());

        Activity tts = openCreateTool("Text to speech").get();
        Device.await(() -> tts.findViewById(R.id.btn_create).isEnabled());
        ((EditText) tts.findViewById(R.id.et_text)).setText("   ");
        create(tts);
        assertEquals(tts.getString(R.string.tts_text_empty), ShadowToast.getTextOfLatestToast());
        SpeechEngine engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(engine.getLastSynthesizeToFileText());
        assertNull(shadowOf(tts).getNextStartedActivity());
        // Neither refused attempt may leave any file in the music folder.
        assertEquals(0, FileUtils.getMusicDir().listFiles(File::isFile).length);
    }
}
