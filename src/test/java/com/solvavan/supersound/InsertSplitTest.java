/*
 * Drives the Insert and Split tools and checks the files they save, the toasts that refuse bad
 * input, and a split draft reopened from the Studio tab. Times are entered through the time
 * dialog's second and tenth wheels by chooseTime, which addPoint calls after tapping the add-point
 * button. partTexts reads the split screen's part rows. draftList searches the Studio tab's child
 * fragments for a loaded draft list and returns null until one exists, so callers poll it.
 * meanVolume cuts a stretch of a file into a temporary WAV with ffmpeg and measures that stretch
 * alone.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.audio2.MediaManager;
import app.media.FileUtils;
import app.media.ui.DraftFragment;
import v89.solvavan.supersound.R;

/**
 * Insert and Split from the Tools tab: the second file goes in at the chosen point, the parts of a
 * split are saved each on its own, and a split kept as a draft reopens from the Studio tab's
 * drafts with its points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class InsertSplitTest {

    @Test
    public void insertPutsTheSecondFileInAtTheChosenPoint() throws Exception {
        File song = Device.tone("song.mp3", 3);
        // ffmpeg's anullsrc source makes 2 s of 44.1 kHz stereo silence, used as the file that
        // goes in.
        File gap = Device.ffmpeg("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "2",
                new File(Device.mediaDir(), "gap.mp3").getAbsolutePath());
        Device.place(List.of(song, gap), List.of());
        Activity picker = Device.openTool("Insert audio");
        PickerTest.clickRow(Device.refreshedList(picker, "song", "gap"), "song");
        InsertActivity insert = Device.openNext(picker);

        insert.findViewById(R.id.insert_choose_point).performClick();
        // Sets 1.0 s as the insertion point.
        chooseTime(1, 0);
        // Clearing the list first means the next started activity read below is the one the add
        // button starts.
        shadowOf(insert).clearNextStartedActivities();
        insert.findViewById(R.id.insert_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(insert).getNextStartedActivityForResult();
        // Robolectric does not run the started picker, so it is built here from the picker's own
        // intent.
        Activity second = Robolectric.buildActivity(SelectAudioV2Activity.class, pick.intent).setup().get();
        PickerTest.clickRow(Device.refreshedList(second, "gap"), "gap");
        assertTrue(second.isFinishing());
        // The picker's result is handed back to the insert screen by hand, just as the system
        // would deliver it.
        shadowOf(insert).receiveResult(pick.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());

        // The point has its audio now: a second one can't go in there.
        shadowOf(insert).clearNextStartedActivities();
        insert.findViewById(R.id.insert_add).performClick();
        // A null here means the refused tap started no picker.
        assertNull(shadowOf(insert).getNextStartedActivityForResult());
        assertEquals(insert.getString(R.string.insert_point_taken), ShadowToast.getTextOfLatestToast());

        insert.findViewById(R.id.insert_save).performClick();
        String out = Device.shown(Device.awaitResult(insert)).get(0);
        assertEquals(new File(FileUtils.getMusicDir(), "song_1.mp3").getAbsolutePath(), out);
        // 3 s of song plus 2 s of silence gives 5000 ms.
        assertEquals(5000, Device.durationMs(out), 150);
        assertTrue(MediaManager.getInstance().getAudios().stream().anyMatch(f -> f.getPath().equals(out)));
        // The song to 1 s, the silent file from 1 s to 3 s, then the rest of the song.
        assertTrue(meanVolume(out, 0.2, 0.6) > -40);
        assertTrue(meanVolume(out, 1.3, 1.4) < -60);
        assertTrue(meanVolume(out, 3.3, 1.4) > -40);
    }

    @Test
    public void splitSavesEveryPart() throws Exception {
        Device.place(List.of(Device.tone("cutme.mp3", 4)), List.of());
        SplitActivity split = openSplit("cutme");
        // The points go in out of order, at 2.5 s and then 1.0 s. The parts still come out sorted:
        // 0–1 s, 1–2.5 s and 2.5–4 s, which gives 1000, 1500 and 1500 ms.
        addPoint(split, 2, 5);
        addPoint(split, 1, 0);

        split.findViewById(R.id.split_save).performClick();
        List<String> parts = Device.shown(Device.awaitResult(split));
        // Each part is saved under its own _1, _2 or _3 name, in time order.
        assertEquals(List.of(musicPath("cutme_1.mp3"), musicPath("cutme_2.mp3"), musicPath("cutme_3.mp3")), parts);
        assertEquals(1000, Device.durationMs(parts.get(0)), 100);
        assertEquals(1500, Device.durationMs(parts.get(1)), 100);
        assertEquals(1500, Device.durationMs(parts.get(2)), 100);
    }

    @Test
    public void aSplitDraftReopensFromTheStudioDraftsWithItsPoints() throws Exception {
        Device.place(List.of(Device.tone("keepme.mp3", 4)), List.of());
        SplitActivity split = openSplit("keepme");
        addPoint(split, 1, 0);
        addPoint(split, 2, 5);
        List<String> parts = partTexts(split);
        // Only the first two rows are checked here. The full list, including the last part, is
        // compared once the draft is reopened.
        assertEquals(List.of("Part 1: 00:00.0 – 00:01.0", "Part 2: 00:01.0 – 00:02.5"), parts.subList(0, 2));
        split.findViewById(R.id.split_save_draft).performClick();
        assertTrue(split.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 is the Studio tab, found below by its tag "tab2".
        main.switchTab(2, 0);
        Fragment studio = main.getSupportFragmentManager().findFragmentByTag("tab2");
        // The drafts page and its list are built asynchronously, so the test polls until a keepme
        // row exists.
        Device.await(() -> draftList(studio) != null && PickerTest.row(draftList(studio), "keepme") != null);
        shadowOf(main).clearNextStartedActivities();
        PickerTest.clickRow(draftList(studio), "keepme");

        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The draft reopens the split screen for a result, under this request code.
        assertEquals(10168, open.requestCode);
        SplitActivity reopened = Robolectric.buildActivity(SplitActivity.class, open.intent).setup().get();
        assertEquals(parts, partTexts(reopened));
    }

    @Test
    public void aSplitPointIsInsideTheAudioAndUsedOnce() throws Exception {
        File song = Device.tone("short.mp3", 2);
        // The screen is opened directly with the "path" extra, so no picker or media placement is
        // needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitActivity.class).putExtra("path", song.getPath());
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class, intent).setup().get();
        String refused = split.getString(R.string.split_point_invalid);

        // A point at 0.0 s splits nothing and is refused, which makes the first toast.
        addPoint(split, 0, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // 1.0 s is inside the audio and is accepted, so the toast count stays at 1.
        addPoint(split, 1, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // The same point again is refused, which makes the second toast.
        addPoint(split, 1, 0);
        assertEquals(2, ShadowToast.shownToastCount());
        // Beyond the end the picker holds the time at the end, which is no split either.
        addPoint(split, 2, 9);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Only the 1.0 s point was kept, so there are two parts.
        assertEquals(2, partTexts(split).size());
    }

    /** Picks the file in the Split tool's picker and opens the split screen on it. */
    private static SplitActivity openSplit(String name) throws InterruptedException {
        Activity picker = Device.openTool("Split audio");
        PickerTest.clickRow(Device.refreshedList(picker, name), name);
        return Device.openNext(picker);
    }

    /**
     * The click opens the time dialog that chooseTime then fills in and confirms.
     */
    private static void addPoint(SplitActivity split, int seconds, int tenths) {
        split.findViewById(R.id.split_add_point).performClick();
        chooseTime(seconds, tenths);
    }

    /** Sets the time picker's wheels and confirms. */
    private static void chooseTime(int seconds, int tenths) {
        // This is the dialog the add click has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_second)).setValue(seconds);
        ((NumberPicker) dialog.findViewById(R.id.np_dot_second)).setValue(tenths);
        Device.confirm();
    }

    private static List<String> partTexts(SplitActivity split) {
        ViewGroup rows = split.findViewById(R.id.split_parts);
        List<String> texts = new ArrayList<>();
        // Every child of the parts container is read as a TextView.
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        return texts;
    }

    private static RecyclerView draftList(Fragment studio) {
        for (Fragment page : studio.getChildFragmentManager().getFragments()) {
            if (page instanceof DraftFragment && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.recyclerView);
                if (list.getAdapter() != null) return list;
            }
        }
        return null;
    }

    private static String musicPath(String name) {
        return new File(FileUtils.getMusicDir(), name).getAbsolutePath();
    }

    /** The mean volume in dB of a stretch of the file. */
    private static double meanVolume(String path, double start, double length) throws Exception {
        // -ss and -t cut a stretch of the given length starting at start. For example,
        // meanVolume(out, 1.3, 1.4) measures 1.3–2.7 s. The output is a fresh temporary WAV file.
        File piece = Device.ffmpeg("-ss", String.valueOf(start), "-t", String.valueOf(length), "-i", path,
                File.createTempFile("piece", ".wav").getAbsolutePath());
        return Device.meanVolume(piece.getPath());
    }
}
