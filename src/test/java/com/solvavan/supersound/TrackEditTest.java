/*
 * Robolectric tests that drive the track editor end to end and also check its timeline view on its
 * own. The first two tests open the editor from the Tools tab and add files through
 * addThroughPicker. That helper starts the picker, taps a row once the library lists the file, and
 * passes the picker's result back to the editor. Clips are then moved with synthesized touches,
 * and the tests check either the saved mix or a draft reopened from the Studio tab. The last two
 * tests build a bare MixGroupView and check drop placement and the undo order. Clips are found by
 * file name without extension, and a lookup that matches nothing throws AssertionError.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.audio2.AudioLibrary;
import app.draft.DraftItem;
import app.draft.DraftManager;
import app.media.FileUtils;
import app.media.ui.DraftFragment;
import com.solvavan.supersound.view.mix.MixGroupView;
import com.solvavan.supersound.view.mix.MixItem;
import com.solvavan.supersound.view.mix.MixItemWaveView;
import com.solvavan.supersound.view.mix.MixTrack;
import v89.solvavan.supersound.R;

/**
 * Advanced editing from the Tools tab: audio files on tracks, moved by dragging, mixed into one
 * file or kept as a draft that the Studio tab reopens; and the timeline's rules for where a
 * dropped clip goes and what undo takes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class TrackEditTest {

    @Test
    public void saveMixesTheTracksIntoOneFile() throws Exception {
        Device.place(List.of(Device.tone("one.mp3", 3), Device.tone("two.mp3", 2)), List.of());
        TrackEditActivity editor = (TrackEditActivity) Device.openTool("Advanced editing");
        addThroughPicker(editor, "one");
        addThroughPicker(editor, "two");
        MixGroupView group = editor.findViewById(R.id.mix_group);
        // Each added file gets a track of its own, so two picks give two tracks.
        assertEquals(2, group.getTracks().size());

        // "two" is dragged 2 s to the right on its own track: the mix now ends at 4 s.
        drag(clipView(group, "two"), group.msToPx(2000), 0);
        // The 20 ms delta allows for the rounding in msToPx, since getIndex reads the moved start
        // back in milliseconds.
        assertEquals(2000, item(group, "two").getIndex(), 20);
        // With dy at 0 the clip stays on its own (second) track and only its start changes.
        assertSame(group.getTracks().get(1), item(group, "two").getTrack());

        // The preview plays the tracks through MixPlayer until it is paused.
        Button play = editor.findViewById(R.id.btn_play);
        play.performClick();
        // The main looper is run so that the work posted by the play click is done before the
        // label is read.
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.track_pause), play.getText().toString());
        play.performClick();
        assertEquals(editor.getString(R.string.track_play), play.getText().toString());

        assertTrue(Device.menuItem(editor, R.id.action_save).isEnabled());
        shadowOf(editor).clickMenuItem(R.id.action_save);
        String out = Device.shown(Device.awaitResult(editor)).get(0);
        // The mix is saved in the music folder under the first clip's name with a _1 suffix.
        assertEquals(new File(FileUtils.getMusicDir(), "one_1.mp3").getAbsolutePath(), out);
        // 4000 ms because "two" now starts at 2 s and lasts 2 s, so it ends after "one" ends at 3
        // s.
        assertEquals(4000, Device.durationMs(out), 150);
        // After "one" ends at 3 s, the moved "two" still sounds.
        File tail = Device.ffmpeg("-ss", "3.2", "-t", "0.6", "-i", out, File.createTempFile("tail", ".wav").getPath());
        // The 3.2 to 3.8 s window lies past the end of "one", so sound above -40 dB there can only
        // come from "two".
        assertTrue(Device.meanVolume(tail.getPath()) > -40);
        assertEquals("2", Device.probe(out).get("channels"));
        // The saved file must also show up in the library's first folder.
        assertTrue(AudioLibrary.getInstance().getFolder(0).getItems().stream().anyMatch(f -> f.getPath().equals(out)));
    }

    @Test
    public void aDraftReopensFromTheStudioDraftsWithTheSameTracks() throws Exception {
        Device.place(List.of(Device.tone("one.mp3", 3), Device.tone("two.mp3", 2)), List.of());
        TrackEditActivity editor = (TrackEditActivity) Device.openTool("Advanced editing");
        addThroughPicker(editor, "one");
        addThroughPicker(editor, "two");
        MixGroupView group = editor.findViewById(R.id.mix_group);
        drag(clipView(group, "two"), group.msToPx(1500), 0);
        // The moved start is kept so it can be compared with the start of the reopened clip.
        int moved = item(group, "two").getIndex();

        shadowOf(editor).clickMenuItem(R.id.action_draft);
        DraftItem saved = DraftManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getDraftAt(0);
        assertEquals("one", saved.getName());
        assertEquals(17, saved.getType());
        // The draft's text, as the database keeps it, reads back as the same clips.
        DraftItem stored = new DraftItem(saved.getDraftId(), saved.getType(), saved.getName(),
                saved.getSuffix(), saved.getData(), saved.getModifiedTime());
        assertEquals(saved.getEditData().toString(), stored.getEditData().toString());
        // 3500 ms is "two" starting at 1.5 s plus its 2 s length, which is later than the 3 s end
        // of "one".
        assertEquals(3500, stored.getDuration(), 50);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchTab(2, 0);
        Fragment studio = main.getSupportFragmentManager().findFragmentByTag("tab2");
        // The draft page loads after the tab switch, so the list is polled until it has an adapter
        // and a row named "one".
        Device.await(() -> draftList(studio) != null && PickerTest.row(draftList(studio), "one") != null);
        PickerTest.clickRow(draftList(studio), "one");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10168, open.requestCode);
        // The editor is rebuilt from the very intent that the Studio tab started.
        TrackEditActivity reopened = Robolectric.buildActivity(TrackEditActivity.class, open.intent).setup().get();

        MixGroupView again = reopened.findViewById(R.id.mix_group);
        assertEquals(2, again.getTracks().size());
        assertSame(again.getTracks().get(0), item(again, "one").getTrack());
        assertSame(again.getTracks().get(1), item(again, "two").getTrack());
        assertEquals(0, item(again, "one").getIndex());
        assertEquals(moved, item(again, "two").getIndex());
        // End times equal the full tone lengths, so the draft kept the clips untrimmed.
        assertEquals(3000, item(again, "one").getEndMs(), 50);
        assertEquals(2000, item(again, "two").getEndMs(), 50);
    }

    @Test
    public void aDroppedClipGoesPastTheOneItLandsOnOrBackWithoutRoom() throws Exception {
        MixGroupView group = new MixGroupView(RuntimeEnvironment.getApplication());
        group.addTrack(Device.tone("a.mp3", 3).getPath(), 3000);
        group.addTrack(Device.tone("b.mp3", 2).getPath(), 2000);
        group.addTrack(Device.tone("c.mp3", 2).getPath(), 2000);
        MixTrack first = group.getTracks().get(0);
        // Each track is one row, so the gap between the top margins of track 0 and track 1 gives
        // the row height in px.
        int rowHeight = top(clipView(group, "b")) - top(clipView(group, "a"));

        // b is dropped on the first row at 1 s, inside a: it goes right after a.
        drag(clipView(group, "b"), group.msToPx(1000), -rowHeight);
        assertSame(first, item(group, "b").getTrack());
        assertEquals(3000, item(group, "b").getIndex(), 20);
        // Equal top margins show that b's view was moved up to a's row.
        assertEquals(top(clipView(group, "a")), top(clipView(group, "b")));
        // Moved on to 4 s, b leaves a 1 s gap after a.
        drag(clipView(group, "b"), group.msToPx(1000), 0);
        assertEquals(4000, item(group, "b").getIndex(), 20);
        // The first track's items stay in time order, a then b.
        assertEquals(List.of(item(group, "a"), item(group, "b")), first.getItems());

        // c (2 s) does not fit into the 1 s gap, so it stays where it was.
        drag(clipView(group, "c"), group.msToPx(3000), -2 * rowHeight);
        assertSame(group.getTracks().get(2), item(group, "c").getTrack());
        // An index of 0 means c is back at its old start on its own track.
        assertEquals(0, item(group, "c").getIndex());
        assertEquals(2, first.getItems().size());
    }

    @Test
    public void undoTakesBackEachEditInTurn() throws Exception {
        MixGroupView group = new MixGroupView(RuntimeEnvironment.getApplication());
        group.addTrack(Device.tone("a.mp3", 3).getPath(), 3000);
        MixItem a = item(group, "a");
        // The edits are made in the order volume, trim, move, after the add; each undo below takes
        // back the latest one left.
        group.setVolume(a, 0.5f, 1f, 0f);
        group.trim(a, 500, 1500);
        drag(clipView(group, "a"), group.msToPx(1000), 0);
        assertEquals(1000, a.getIndex(), 20);

        // getUndoTextRes names the edit that the next undo will take back.
        assertEquals(R.string.touch_move, group.getUndoTextRes());
        group.undo();
        assertEquals(0, a.getIndex());
        assertEquals(R.string.clip_audio, group.getUndoTextRes());
        group.undo();
        assertEquals(0, a.getStartMs());
        assertEquals(3000, a.getEndMs());
        // Undoing the trim also resizes the clip view to the full 3 s width.
        assertEquals(group.msToPx(3000), clipView(group, "a").getLayoutParams().width);
        assertEquals(R.string.set_volume, group.getUndoTextRes());
        group.undo();
        assertEquals(1f, a.getVolume(), 0f);
        assertEquals(0f, a.getFadeInSec(), 0f);
        assertEquals(R.string.add_audio, group.getUndoTextRes());
        group.undo();
        assertTrue(group.getTracks().get(0).getItems().isEmpty());
        // Undoing the add removes the clip view from the group as well as the item from its track.
        assertEquals(0, group.getChildCount());
        assertFalse(group.canUndo());
    }

    /** Taps "Add audio", picks the file in the picker and hands its result back to the editor. */
    private static void addThroughPicker(TrackEditActivity editor, String name) throws InterruptedException {
        editor.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Taken off the started screens as well, so that the next one is the editor's result.
        assertEquals(pick.intent, shadowOf(editor).getNextStartedActivity());
        Activity picker = Robolectric.buildActivity(SelectAudioV2Activity.class, pick.intent).setup().get();
        PickerTest.clickRow(listing(picker, new File(Device.mediaDir(), name + ".mp3")), name);
        // A tapped row finishes the picker, and its result code and intent are then handed to the
        // editor as the picked file.
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The picker's list once the library has the file. It is rescanned only when it lacks the
     * file: a rescan empties the list for a while, and a row tapped then picks nothing.
     */
    private static RecyclerView listing(Activity picker, File file) throws InterruptedException {
        AudioLibrary library = AudioLibrary.getInstance();
        BooleanSupplier ready = () -> {
            try {
                return library.isLoaded() && !library.isScanning() && library.getFolder(0).getItems()
                        .stream().anyMatch(f -> f.getPath().equals(file.getPath()));
            } catch (RuntimeException e) {
                return false;   // a scan changed the list meanwhile
            }
        };
        // A refresh is started from the picker's menu only when the file is not listed yet.
        if (!ready.getAsBoolean()) shadowOf(picker).clickMenuItem(R.id.action_refresh);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        String name = FileUtils.getFileNameWithoutExt(file.getPath());
        // The wait needs exactly one row with the name, so the tap that follows hits that file.
        Device.await(() -> ready.getAsBoolean() && PickerTest.rows(list, name) == 1);
        return list;
    }

    /** A finger put down on the view, moved by dx, dy px and lifted. */
    private static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at (10, 10) inside the view; the move and the lift follow 50 ms apart
        // from the same uptime base.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        // The lift is at the same point as the move, so the whole drag is dx, dy.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    private static MixItemWaveView clipView(MixGroupView group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only MixItemWaveView children are checked, and the first one with the name is
            // returned.
            if (child instanceof MixItemWaveView && name.equals(((MixItemWaveView) child).getName())) {
                return (MixItemWaveView) child;
            }
        }
        throw new AssertionError("no clip " + name);
    }

    private static MixItem item(MixGroupView group, String name) {
        for (MixTrack track : group.getTracks()) {
            for (MixItem item : track.getItems()) {
                // The match uses the file name without extension, so "a" finds a.mp3; tracks are
                // searched in order.
                if (FileUtils.getFileNameWithoutExt(item.getPath()).equals(name)) return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private static int top(View clip) {
        // A clip's row is read from its RelativeLayout top margin, so its layout params must be of
        // that type.
        return ((RelativeLayout.LayoutParams) clip.getLayoutParams()).topMargin;
    }

    private static RecyclerView draftList(Fragment studio) {
        for (Fragment page : studio.getChildFragmentManager().getFragments()) {
            // Pages whose view is not created yet are skipped.
            if (page instanceof DraftFragment && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.recyclerView);
                // Null is returned until a list has its adapter, and the caller keeps polling
                // until then.
                if (list.getAdapter() != null) return list;
            }
        }
        return null;
    }
}
