package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.audio2.AudioLibrary;
import app.media.FileUtils;
import app.media.MediaUtils;
import com.solvavan.supersound.view.jumpcut.JumpCutView;
import v89.solvavan.supersound.R;

/**
 * Join audio from the Tools tab: the clips in the order the list shows after a removal and a drag,
 * a jump-trimmed clip that comes back shorter, and the one-clip list that is not joined.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class JoinTest {

    @Test
    public void joinSavesTheListedClipsInTheirOrder() throws Exception {
        File alpha = Device.tone("alpha.mp3", 1);
        File bravo = silence("bravo.mp3", 2);
        File charlie = Device.tone("charlie.mp3", 3);
        Device.place(List.of(alpha, bravo, charlie), List.of());
        JoinActivity join = openJoin("alpha", "bravo", "charlie");
        RecyclerView list = join.findViewById(R.id.recyclerView);
        assertEquals(List.of("alpha", "bravo", "charlie"), titles(list));

        PickerTest.row(list, "alpha").findViewById(R.id.ic_del).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(join).clickMenuItem(R.id.action_sort);
        dragBelow(list, "bravo", "charlie");
        shadowOf(join).clickMenuItem(R.id.action_sort);
        assertEquals(List.of("charlie", "bravo"), titles(list));

        shadowOf(join).clickMenuItem(R.id.action_save);
        String out = Device.shown(Device.awaitResult(join)).get(0);
        assertEquals(new File(FileUtils.getMusicDir(), "charlie_1.mp3").getAbsolutePath(), out);
        assertEquals(5000, Device.durationMs(out), 150);
        // charlie's tone comes first, bravo's silence last.
        assertTrue(Device.meanVolume(Device.ffmpeg("-i", out, "-t", "2", tempPath("head.wav")).getPath()) > -40);
        assertTrue(Device.meanVolume(Device.ffmpeg("-ss", "3.5", "-i", out, tempPath("tail.wav")).getPath()) < -60);
    }

    @Test
    public void jumpTrimLeavesTheCutOutOfTheJoin() throws Exception {
        File one = Device.tone("one.mp3", 2);
        File two = Device.tone("two.mp3", 2);
        Device.place(List.of(one, two), List.of());
        JoinActivity join = openJoin("one", "two");
        RecyclerView list = join.findViewById(R.id.recyclerView);

        PickerTest.row(list, "one").findViewById(R.id.tv_clip).performClick();
        Intent request = shadowOf(join).getNextStartedActivityForResult().intent;
        // The trim screen also heads the started screens; the result screen comes after it.
        shadowOf(join).getNextStartedActivity();
        JumpTrimActivity trim = Robolectric.buildActivity(JumpTrimActivity.class, request).setup().get();
        JumpCutView cuts = trim.findViewById(R.id.jump_cut_view);
        Device.await(() -> cuts.getWidth() > 0);
        int left = cuts.getPaddingLeft();
        int width = cuts.getWidth() - left - cuts.getPaddingRight();

        // A tap below the handles places the marker at 30%; the cut goes around it.
        touch(cuts, MotionEvent.ACTION_DOWN, left + width * 0.3f, cuts.getHeight() - 2);
        touch(cuts, MotionEvent.ACTION_UP, left + width * 0.3f, cuts.getHeight() - 2);
        trim.findViewById(R.id.btn_add_cut).performClick();
        // The marker is on that cut now, so no second cut goes there.
        trim.findViewById(R.id.btn_add_cut).performClick();
        assertEquals(1, cuts.getCuts().size());
        long[] cut = cuts.getCuts().get(0);

        // Its right handle, just outside the cut's end, drags the end on by a tenth.
        float end = left + width * cut[1] / (float) Device.durationMs(one.getPath());
        touch(cuts, MotionEvent.ACTION_DOWN, end + 4, 4);
        touch(cuts, MotionEvent.ACTION_MOVE, end + 4 + width / 10f, 4);
        touch(cuts, MotionEvent.ACTION_UP, end + 4 + width / 10f, 4);
        long[] dragged = cuts.getCuts().get(0);
        assertEquals(cut[0], dragged[0]);
        assertTrue(dragged[1] > cut[1]);
        long cutLength = dragged[1] - dragged[0];

        shadowOf(trim).clickMenuItem(R.id.action_done);
        assertTrue(trim.isFinishing());
        shadowOf(join).receiveResult(request, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        // The clip's row shows the length that is joined.
        assertEquals(MediaUtils.formatDurationMmSs(Device.durationMs(one.getPath()) - cutLength),
                ((TextView) PickerTest.row(list, "one").findViewById(R.id.tv_time)).getText().toString());
        shadowOf(join).clickMenuItem(R.id.action_save);
        String out = Device.shown(Device.awaitResult(join)).get(0);
        assertEquals(Device.durationMs(one.getPath()) + Device.durationMs(two.getPath()) - cutLength,
                Device.durationMs(out), 150);
    }

    @Test
    public void oneClipIsNotJoined() throws Exception {
        File solo = Device.tone("solo.mp3", 1);
        Device.place(List.of(solo), List.of());
        JoinActivity join = openJoin("solo");
        RecyclerView list = join.findViewById(R.id.recyclerView);

        // The list keeps its last clip, and Save refuses one clip.
        PickerTest.row(list, "solo").findViewById(R.id.ic_del).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("solo"), titles(list));
        shadowOf(join).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        assertEquals(join.getString(R.string.join_need_two), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    /** Picks the files in this order on the join picker and waits for the join list to show them. */
    private static JoinActivity openJoin(String... names) throws InterruptedException {
        Activity picker = Device.openTool("Join audio");
        // The picker's first scan lists the files; a library left from an earlier test needs a rescan.
        AudioLibrary library = AudioLibrary.getInstance();
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        Device.await(() -> library.isLoaded() && !library.isScanning());
        if (!Arrays.stream(names).allMatch(name -> PickerTest.rows(rows, name) == 1)) {
            Device.refreshedList(picker, names);
        }
        Device.selectAndGo(picker, rows, names);
        JoinActivity join = Device.openNext(picker);
        RecyclerView list = join.findViewById(R.id.recyclerView);
        Device.await(() -> list.getAdapter() != null && titles(list).size() == names.length);
        return join;
    }

    /** The clip titles of the list's rows, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        PickerTest.row(list, "");
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort(Comparator.comparingInt(View::getTop));
        List<String> titles = new ArrayList<>();
        for (View row : rows) titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    /** Drags a row by its sort handle down past the other row, as a finger does. */
    private static void dragBelow(RecyclerView list, String name, String other) {
        View row = PickerTest.row(list, name);
        View handle = row.findViewById(R.id.ic_sort);
        View handleFrame = row.findViewById(R.id.ll_sort);
        float x = row.getLeft() + handleFrame.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handleFrame.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float distance = PickerTest.row(list, other).getBottom() - row.getBottom() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + distance * step / 10);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + distance);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Silence of the given length in the format the name's extension gives. */
    private static File silence(String name, int seconds) throws Exception {
        return Device.ffmpeg("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", String.valueOf(seconds),
                new File(Device.mediaDir(), name).getAbsolutePath());
    }

    private static String tempPath(String name) {
        return new File(FileUtils.getTempDir(), name).getAbsolutePath();
    }
}
