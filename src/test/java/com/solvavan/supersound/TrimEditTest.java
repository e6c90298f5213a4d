package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.media.FileUtils;
import com.solvavan.supersound.view.SuTimePicker;
import v89.solvavan.supersound.R;

/**
 * Trim from the Tools tab: the range chosen on the picker's handles and typed on its wheels is what
 * the saved file holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class TrimEditTest {

    @Test
    public void trimSavesJustTheChosenRange() throws Exception {
        File tone = Device.tone("tone.mp3", 4);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Trim audio");
        PickerTest.clickRow(Device.refreshedList(picker, "tone"), "tone");
        TrimAudioActivity trim = Device.openNext(picker);

        // The working copy is made, then the trim dialog opens on it.
        Device.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.timePicker) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SuTimePicker range = dialog.findViewById(R.id.timePicker);
        Device.await(() -> range.getEndTime() > 0);
        range.setCurrentTime(0, 1000, true);
        range.setCurrentTime(0, 2500, false);
        // An end before the start is held at the start.
        range.setCurrentTime(0, 500, false);
        assertEquals(1.0f, range.getEndTime(), 0.001f);
        // Times typed on the wheels under the range are taken as typed.
        type(range, range.getWidth() - 1, false, 3, 8);
        type(range, 1, true, 1, 2);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Device.await(() -> Device.menuItem(trim, R.id.action_save).isEnabled());
        shadowOf(trim).clickMenuItem(R.id.action_save);
        String out = Device.shown(Device.awaitResult(trim)).get(0);
        assertEquals(new File(FileUtils.getMusicDir(), "tone_1.mp3").getAbsolutePath(), out);
        assertEquals(2600, Device.durationMs(out), 100);
    }

    /** Taps the start or end time under the range and types seconds and tenths on the wheels. */
    private static void type(SuTimePicker range, float x, boolean start, int seconds, int tenths) {
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, range.getHeight() - 1, 0));
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheels.findViewById(R.id.np_second)).setValue(seconds);
        ((NumberPicker) wheels.findViewById(R.id.np_dot_second)).setValue(tenths);
        Device.confirm();
        assertEquals(seconds + tenths / 10f, start ? range.getStartTime() : range.getEndTime(), 0.001f);
    }
}
