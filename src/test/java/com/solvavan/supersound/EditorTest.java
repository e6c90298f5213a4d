/*
 * Drives the audio editor that a tool opens on a picked file, and checks edits, undo, failures,
 * cancels, leaving and saving. The editor helper goes through the same place, pick and open path
 * as a user, then waits until btn_apply shows text. The menu and volume helpers apply an edit the
 * way the dialogs do. The current path differs from the default path once an edit is in effect,
 * and the tests watch that and the menu items' enabled state. Setting the "ffmpeg.path" property
 * to "false" makes the following engine run end in the failure toast.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.audio2.AudioLibrary;
import app.media.FileUtils;
import com.solvavan.supersound.view.BaseWaveView;
import com.solvavan.supersound.view.TextSeekBar;
import v89.solvavan.supersound.R;

/** The audio editor: its edits, undo, a failed or cancelled edit, leaving, and saving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class EditorTest {

    /**
     * The property is cleared after every test as well, so a test that fails before clearing it
     * cannot break the next one.
     */
    @After
    public void workingFfmpeg() {
        System.clearProperty("ffmpeg.path");
    }

    /** Opens the tool on the file and waits for the editor's working copy. */
    private static EditActivity editor(String tool, File file) throws Exception {
        Device.place(List.of(file), List.of());
        Activity picker = Device.openTool(tool);
        String name = FileUtils.getFileNameWithoutExt(file.getPath());
        // The picker rows show the file name without its extension.
        PickerTest.clickRow(Device.refreshedList(picker, name), name);
        // openNext builds whichever activity the picker started, here the editor.
        EditActivity editor = Device.openNext(picker);
        // The null check keeps the poll from throwing before the layout has the button.
        Device.await(() -> editor.findViewById(R.id.btn_apply) != null
                && ((android.widget.Button) editor.findViewById(R.id.btn_apply)).getText().length() > 0);
        return editor;
    }

    /** Picks the edit from the editor's menu. */
    private static void menu(EditActivity editor, int id) {
        // onOptionsItemSelected is called directly. Idling then shows the dialog that the item
        // opens.
        editor.onOptionsItemSelected(Device.menuItem(editor, id));
        ShadowLooper.idleMainLooper();
    }

    /** Sets the volume dialog to the factor (in hundredths) and confirms it. */
    private static void volume(EditActivity editor, int percent) {
        menu(editor, R.id.action_volume);
        // The volume dialog is the latest dialog once the menu step has idled.
        TextSeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        bar.setProgress(percent);
        Device.confirm();
    }

    /**
     * This holds only for a count of 0 or 1, since edits returns nothing else.
     */
    private static void awaitEdits(EditActivity editor, int count) throws InterruptedException {
        Device.await(() -> !ShadowDialog.getLatestDialog().isShowing() && edits(editor) == count);
    }

    private static int edits(EditActivity editor) {
        // Any state other than the working copy counts as one edit, however many were applied.
        return editor.getCurrentPath().equals(editor.getDefaultPath()) ? 0 : 1;
    }

    @Test
    public void editAudioSavesTheEditedFileInTheSourceFormat() throws Exception {
        File song = Device.tone("song.mp3", 3);
        EditActivity editor = editor("Edit audio", song);
        BaseWaveView wave = editor.findViewById(R.id.wave_view);
        Device.await(() -> wave.getDuration() > 0);
        // Save stays disabled until an edit exists.
        assertFalse(Device.menuItem(editor, R.id.action_save).isEnabled());

        volume(editor, 200);
        Device.await(() -> Device.menuItem(editor, R.id.action_save).isEnabled());
        // Edited states are kept as WAV, yet the save must come back as MP3, the source's format.
        assertTrue(editor.getCurrentPath().endsWith(".wav"));

        // A save whose engine fails says so and closes its progress dialog.
        System.setProperty("ffmpeg.path", "false");
        // With the engine set to fail, the save must show the retry toast and close its progress
        // dialog.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        Device.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.proces_fail_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The engine is restored so the next save can succeed.
        System.clearProperty("ffmpeg.path");

        shadowOf(editor).clickMenuItem(R.id.action_save);

        String out = Device.shown(Device.awaitResult(editor)).get(0);
        // The saved name is the source's base name with "_1".
        assertEquals(new File(FileUtils.getMusicDir(), "song_1.mp3").getAbsolutePath(), out);
        assertEquals("mp3", Device.probe(out).get("codec_name"));
        // A factor of 2 should add about 6 dB, within 1 dB.
        assertEquals(Device.meanVolume(song.getPath()) + 6, Device.meanVolume(out), 1);
        assertTrue(AudioLibrary.getInstance().getFolder(0).getItems().stream().anyMatch(f -> f.getPath().equals(out)));
    }

    @Test
    public void channelsGivesTheChosenChannelCount() throws Exception {
        EditActivity editor = editor("Channels", Device.tone("stereo.wav", 2));
        menu(editor, R.id.action_channels);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first choice in the list must give a single channel.
        choice.getListView().performItemClick(null, 0, 0);
        Device.await(() -> Device.menuItem(editor, R.id.action_save).isEnabled());
        shadowOf(editor).clickMenuItem(R.id.action_save);

        String out = Device.shown(Device.awaitResult(editor)).get(0);
        assertEquals("1", Device.probe(out).get("channels"));
        assertEquals(2000, Device.durationMs(out), 100);
    }

    @Test
    public void undoStepsBackOneEditAtATimeAndLeavingAsksFirst() throws Exception {
        EditActivity editor = editor("Edit audio", Device.tone("two.mp3", 3));
        // Two edits are made, 0.5 then 1.5, so undo can be checked one step at a time.
        volume(editor, 50);
        Device.await(() -> Device.menuItem(editor, R.id.action_undo).isEnabled());
        String first = editor.getCurrentPath();
        volume(editor, 150);
        Device.await(() -> !editor.getCurrentPath().equals(first));

        // Each undo asks first; confirming it steps back exactly one state.
        shadowOf(editor).clickMenuItem(R.id.action_undo);
        Device.confirm();
        assertEquals(first, editor.getCurrentPath());
        // Save stays enabled while one edit remains.
        assertTrue(Device.menuItem(editor, R.id.action_save).isEnabled());
        shadowOf(editor).clickMenuItem(R.id.action_undo);
        Device.confirm();
        assertEquals(editor.getDefaultPath(), editor.getCurrentPath());
        // Back at the working copy, undo is disabled.
        assertFalse(Device.menuItem(editor, R.id.action_undo).isEnabled());

        // With an edit made, leaving asks first; the answer leaves.
        volume(editor, 50);
        Device.await(() -> Device.menuItem(editor, R.id.action_undo).isEnabled());
        // With an edit in effect, back does not finish the editor but shows the exit question.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.exit_edit_sure), ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        Device.confirm();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedOrCancelledEditKeepsTheLastGoodState() throws Exception {
        // Two minutes of WAV keeps the second edit running long enough to cancel it.
        File song = Device.ffmpeg("-f", "lavfi", "-i", "sine=duration=120", "-ac", "2",
                new File(Device.mediaDir(), "long.wav").getAbsolutePath());
        EditActivity editor = editor("Edit audio", song);
        volume(editor, 50);
        Device.await(() -> Device.menuItem(editor, R.id.action_undo).isEnabled());
        String good = editor.getCurrentPath();

        // Cancelled from the progress dialog: no new state and no failure message.
        volume(editor, 150);
        // The progress dialog of the running 1.5 edit is the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ((AlertDialog) progress).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The sleep and idle give the cancelled edit time to stop and post anything it would.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(good, editor.getCurrentPath());
        assertNull(ShadowToast.getLatestToast());

        // An edit whose engine fails says so and keeps the state.
        System.setProperty("ffmpeg.path", "false");
        // With the engine set to fail, the same edit must show the retry toast and leave the last
        // good state in place.
        volume(editor, 150);
        Device.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.proces_fail_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(good, editor.getCurrentPath());
        assertNotNull(good);
    }
}
