/*
 * Drives the Equalizer and Video to audio tools in Robolectric, starting from each tool's picker
 * on the Tools tab. Each test places its media, picks the file, opens the next screen and works
 * its controls. It then waits for the saved path the screen shows and checks that file with
 * duration, volume and stream probes. The class-wide Config swaps in the ffprobe shadow so the
 * media code reads real file data.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.media.FileUtils;
import com.solvavan.supersound.view.SuTimePicker;
import v89.solvavan.supersound.R;

/** Equalizer and Video to audio from the Tools tab, checked on the files they save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class EqualizerVideoTest {

    @Test
    public void cuttingTheToneBandMakesTheSavedFileQuieter() throws Exception {
        File tone = Device.tone("tone.mp3", 2);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Equalizer");
        PickerTest.clickRow(Device.refreshedList(picker, "tone"), "tone");
        EqualizerActivity equalizer = Device.openNext(picker);

        // The working copy is made, then the bands are laid out.
        ViewGroup panel = equalizer.findViewById(R.id.tool_panel);
        // The bands are added only after the working copy is ready, so the test polls for the
        // panel's five children before reading any band.
        Device.await(() -> panel.getChildCount() == 5);
        // Child 1 is the band whose range label reads 150–600 Hz, as the next assertion checks.
        View band = panel.getChildAt(1);
        assertEquals("150–600 Hz", ((TextView) band.findViewById(R.id.eq_band_range)).getText().toString());
        ((SeekBar) band.findViewById(R.id.eq_band_seek)).setProgress(0);
        assertEquals("-12 dB", ((TextView) band.findViewById(R.id.eq_band_gain)).getText().toString());
        equalizer.findViewById(R.id.btn_apply).performClick();

        // Save becomes enabled only once Apply's processing has finished, so clicking it earlier
        // would do nothing.
        Device.await(() -> Device.menuItem(equalizer, R.id.action_save).isEnabled());
        shadowOf(equalizer).clickMenuItem(R.id.action_save);
        // Only one file is saved here, so the first shown path is the output.
        String out = Device.shown(Device.awaitResult(equalizer)).get(0);
        // The result goes to the music folder with a _1 suffix and leaves tone.mp3 as it was.
        assertEquals(new File(FileUtils.getMusicDir(), "tone_1.mp3").getAbsolutePath(), out);
        // Equalizing keeps the 2-second length. The 150 ms tolerance allows for encoder padding.
        assertEquals(2000, Device.durationMs(out), 150);
        // Cutting the band must lower the mean volume by more than 6 dB compared with the source.
        assertTrue(Device.meanVolume(out) < Device.meanVolume(tone.getPath()) - 6);
    }

    @Test
    public void theChosenRangeOfTheVideoIsSavedAsAudioInTheChosenFormat() throws Exception {
        File clip = Device.video("clip.mp4", 4);
        // The clip goes into the second list, the video one, and the audio list stays empty.
        Device.place(List.of(), List.of(clip));
        Activity picker = Device.openTool("Video to audio");
        Device.selectAndGo(picker, Device.refreshedList(picker, "clip"), "clip");
        VideoToAudioActivity screen = Device.openNext(picker);

        // The video's sound is made the working copy, then the range is asked.
        Device.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.timePicker) != null);
        SuTimePicker range = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        // The range is set only after the picker knows the audio's end time.
        Device.await(() -> range.getEndTime() > 0);
        // These two calls set 1 s and 3 s as the range's ends. The 2000 ms check at the end
        // depends on them.
        range.setCurrentTime(0, 1000, true);
        range.setCurrentTime(0, 3000, false);
        Device.confirm();

        // Then the format: flac, the fourth of mp3, wav, aac and flac.
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = formats.getListView();
        assertEquals("flac", list.getAdapter().getItem(3).toString());
        // This selects position 3 with id 3. The view argument is null because only the position
        // matters.
        list.performItemClick(null, 3, 3);
        // Idling lets the click's selection be handled before the dialog is confirmed.
        ShadowLooper.idleMainLooper();
        Device.confirm();

        String out = Device.shown(Device.awaitResult(screen)).get(0);
        assertEquals(new File(FileUtils.getMusicDir(), "clip_1.flac").getAbsolutePath(), out);
        Map<String, String> sound = Device.probe(out);
        assertEquals("yes", sound.get("audio"));
        // No video entry means only the audio stream was kept.
        assertNull(sound.get("video"));
        assertEquals("flac", sound.get("codec_name"));
        // 3000 ms minus 1000 ms gives 2000 ms, with 150 ms of tolerance.
        assertEquals(2000, Device.durationMs(out), 150);
    }
}
