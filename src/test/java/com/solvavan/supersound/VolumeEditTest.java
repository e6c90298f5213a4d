package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.media.FileUtils;
import com.solvavan.supersound.view.TextSeekBar;
import v89.solvavan.supersound.R;

/** Volume from the Tools tab: the saved file is as much louder as set, and fades in and out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class VolumeEditTest {

    @Test
    public void louderAsSetWithFadeInAndOut() throws Exception {
        File tone = Device.tone("tone.mp3", 4);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Volume");
        Device.selectAndGo(picker, Device.refreshedList(picker, "tone"), "tone");
        VolumeActivity volume = Device.openNext(picker);

        // The working copy is made, then the volume dialog opens on it, starting at 1.00.
        Device.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_volume) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextSeekBar level = dialog.findViewById(R.id.seekBar_volume);
        assertEquals(100, level.getProgress());
        level.setProgress(200);
        ((TextSeekBar) dialog.findViewById(R.id.seekBar_fadeIn)).setProgress(10);
        ((TextSeekBar) dialog.findViewById(R.id.seekBar_fadeOut)).setProgress(10);
        Device.confirm();

        Device.await(() -> Device.menuItem(volume, R.id.action_save).isEnabled());
        shadowOf(volume).clickMenuItem(R.id.action_save);
        String out = Device.shown(Device.awaitResult(volume)).get(0);
        assertEquals(new File(FileUtils.getMusicDir(), "tone_1.mp3").getAbsolutePath(), out);
        assertEquals(4000, Device.durationMs(out), 100);

        // Volume 2.00 is 6 dB louder between the fades; each fade's outer half second is
        // quieter than the source.
        double source = Device.meanVolume(tone.getPath());
        assertEquals(6.0, part(out, "1.5", "1") - source, 0.7);
        double first = part(out, "0", "0.5") - source;
        double last = part(out, "3.5", "0.5") - source;
        assertTrue("fade-in " + first, first < -3);
        assertTrue("fade-out " + last, last < -3);
    }

    /** The mean volume of length seconds of the file from start. */
    private static double part(String path, String start, String length) throws Exception {
        File cut = new File(Device.mediaDir(), "part.wav");
        return Device.meanVolume(Device.ffmpeg("-ss", start, "-t", length, "-i", path,
                cut.getAbsolutePath()).getPath());
    }
}
