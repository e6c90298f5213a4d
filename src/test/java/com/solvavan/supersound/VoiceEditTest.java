/*
 * Drives the Pitch and speed and Change voice tools through their dialogs on a generated tone,
 * saves the result and measures the saved file. toneEdit and the deep-voice test each place a
 * tone, pick it in the tool's list and open the edit screen. save waits for the save action to be
 * enabled, clicks it and returns the first path on the result screen. frequency decodes a saved
 * file to raw mono samples with ffmpeg and counts zero crossings, so pitch is checked against the
 * 440 Hz the assertions expect from the source tone.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.media.FileUtils;
import com.solvavan.supersound.view.TextSeekBar;
import v89.solvavan.supersound.R;

/** Change voice and Pitch and speed from the Tools tab: the saved file's pitch and length are as set. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class VoiceEditTest {

    /**
     * Speed 2.00x should halve the 4 s tone to about 2000 ms while the frequency stays within 3%
     * of 440 Hz, which is ±13.2 Hz.
     */
    @Test
    public void speedChangesTheDurationAndKeepsThePitch() throws Exception {
        String out = toneEdit(R.id.tv_speed, 30, "Speed: 2.00x");
        assertEquals(2000, Device.durationMs(out), 100);
        assertEquals(440, frequency(out), 440 * 0.03);
    }

    /**
     * Pitch 1.50x should move 440 Hz to 660 Hz (±19.8 Hz) and leave the length at 4000 ms.
     */
    @Test
    public void pitchChangesTheFrequencyAndKeepsTheDuration() throws Exception {
        String out = toneEdit(R.id.tv_pitch, 20, "Pitch: 1.50x");
        assertEquals(4000, Device.durationMs(out), 100);
        assertEquals(660, frequency(out), 660 * 0.03);
    }

    @Test
    public void deepVoiceLowersThePitch() throws Exception {
        File tone = Device.tone("voice.wav", 4);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Change voice");
        PickerTest.clickRow(Device.refreshedList(picker, "voice"), "voice");
        ChangeVoiceActivity voice = Device.openNext(picker);

        // Waits until the latest dialog is an AlertDialog with a list, which is the effects
        // chooser and not some other dialog.
        Device.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView effects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Checked before clicking, so that position 2 in the click below really is the deep voice
        // effect.
        assertEquals("Deep voice", effects.getAdapter().getItem(2));
        effects.performItemClick(effects.getChildAt(2), 2, 2);
        Device.confirm();

        String out = save(voice);
        assertEquals(new File(FileUtils.getMusicDir(), "voice_1.wav").getAbsolutePath(), out);
        assertEquals(4000, Device.durationMs(out), 100);
        // The deep voice is expected at 0.7 times the source, 308 Hz, within 3% (±9.24 Hz).
        assertEquals(440 * 0.7, frequency(out), 440 * 0.7 * 0.03);
    }

    /** Opens Pitch and speed on a 4 s tone, sets one slider to the step and saves. */
    private static String toneEdit(int row, int step, String shown) throws Exception {
        File tone = Device.tone("tone.mp3", 4);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Pitch and speed");
        PickerTest.clickRow(Device.refreshedList(picker, "tone"), "tone");
        ToneActivity screen = Device.openNext(picker);

        // The tone dialog is the latest dialog that holds the row's view; row is R.id.tv_speed or
        // R.id.tv_pitch.
        Device.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(row) != null);
        AlertDialog toneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView value = toneDialog.findViewById(row);
        // Tapping the value row opens a second dialog with the slider; idling the looper lets it
        // show, so it becomes the latest dialog.
        value.performClick();
        ShadowLooper.idleMainLooper();
        Dialog slider = ShadowDialog.getLatestDialog();
        ((TextSeekBar) slider.findViewById(R.id.seekBar)).setProgress(step);
        Device.confirm();
        // The row's label updates on confirm: step 30 on speed reads "Speed: 2.00x", and step 20
        // on pitch reads "Pitch: 1.50x".
        assertEquals(shown, value.getText().toString());
        // The positive button of the tone dialog applies the setting, and the edit runs before
        // save can be used.
        toneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return save(screen);
    }

    /** Saves the edit once it is done; the path the result screen shows. */
    private static String save(Activity screen) throws Exception {
        // The save item stays disabled until the edit is done, so a click made earlier would do
        // nothing.
        Device.await(() -> Device.menuItem(screen, R.id.action_save).isEnabled());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return Device.shown(Device.awaitResult(screen)).get(0);
    }

    /** The frequency of the sound, from the rising zero crossings of its mono samples past the first and last half second. */
    private static double frequency(String path) throws Exception {
        int rate = 44100;
        // The output is signed 16-bit little-endian mono at 44100 Hz, so each sample is one short,
        // matching the buffer order set next.
        File raw = Device.ffmpeg("-i", path, "-ac", "1", "-ar", String.valueOf(rate), "-f", "s16le",
                "-acodec", "pcm_s16le", new File(Device.mediaDir(), "samples.raw").getAbsolutePath());
        ShortBuffer samples = ByteBuffer.wrap(Files.readAllBytes(raw.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int first = -1;
        int last = -1;
        int crossings = 0;
        // Starting at rate / 2 skips the first half second and keeps i - 1 in range; the bound
        // skips the last half second as well.
        for (int i = rate / 2; i < samples.limit() - rate / 2; i++) {
            // A rising crossing (negative to non-negative) happens once per period, so the
            // crossings count cycles.
            if (samples.get(i - 1) < 0 && samples.get(i) >= 0) {
                if (first < 0) first = i;
                last = i;
                crossings++;
            }
        }
        // crossings - 1 whole periods span last - first samples. At 440 Hz a period is about 100.2
        // samples, so 1320 crossings give 1319 × 44100 / about 132200 ≈ 440.
        return (crossings - 1) * (double) rate / (last - first);
    }
}
