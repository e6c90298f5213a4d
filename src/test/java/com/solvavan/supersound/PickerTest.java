/*
 * Robolectric tests drive the main screen's Tools tab into the picker activity and on into a
 * tool's screen. A tapped tool row starts SelectAudioV2Activity, and a row tapped there starts the
 * tool with the file's path in the "path" extra. The tests also cover a refresh during the first
 * load, the media-access dialog that comes before any picker, and a sort order that holds after a
 * search. The helpers lay a RecyclerView out at a fixed size and look for rows by text prefix;
 * clickRow, row, rows and contains are package-visible and shared with other tests. Sort settings
 * live in process-wide singletons, so tests that change them restore the default in a finally
 * block.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.audio2.AudioLibrary;
import v89.solvavan.supersound.R;

/** A tool on the Tools tab opens its picker, which lists the device's audio; a pick goes on. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void aToolOpensItsPickerAndAPickReachesTheController() throws Exception {
        File song = Device.tone("song.mp3", 1);
        Device.place(List.of(song), List.of());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tools = main.findViewById(R.id.recyclerView);
        clickRow(tools, "Edit audio");
        // Robolectric records the started Intent instead of launching it, so the test builds the
        // picker from that Intent by hand.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectAudioV2Activity.class.getName(), picker.getComponent().getClassName());

        SelectAudioV2Activity select = Robolectric.buildActivity(SelectAudioV2Activity.class, picker).setup().get();
        // The row text only has to start with "song", so the "song.mp3" row matches.
        clickRow(Device.refreshedList(select, "song"), "song");

        // Tool 1 edits one file: the controller hands the pick to the editor.
        Intent edit = shadowOf(select).getNextStartedActivity();
        // A null Intent here means the tap on the row started no activity.
        assertNotNull("the pick reached AudioOperationController", edit);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), edit.getStringExtra("path"));
    }

    @Test
    public void aRefreshDuringTheFirstLoadListsEachFileOnce() throws Exception {
        File a = Device.video("a.mp4", 1), b = Device.video("b.mp4", 1), c = Device.video("c.mp4", 1);
        File song = Device.tone("song.mp3", 1), tune = Device.tone("tune.mp3", 1);
        Device.place(List.of(song, tune), List.of(a, b, c));
        // Refresh is tapped as the pickers open, while their first load runs.
        Device.refreshedList(Device.openTool("Video to audio"), "a.mp4", "b.mp4", "c.mp4");
        Device.refreshedList(Device.openTool("Trim audio"), "song", "tune");
    }

    @Test
    public void theToolsTabAsksForMediaAccessFirst() {
        App app = (App) RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tools = main.findViewById(R.id.recyclerView);
        clickRow(tools, "Edit audio");
        // Without media access the tap shows a dialog and starts nothing, so there is no started
        // Intent yet.
        assertNull("no picker without access", shadowOf(main).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The test checks for request code 55, and the result call below passes the same code
        // back.
        assertEquals(55, request.requestCode);

        // The system's answer goes to the activity, which hands it to the visible tab.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        clickRow(tools, "Edit audio");
        assertEquals(SelectAudioV2Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListKeepsTheChosenOrderAfterASearch() throws Exception {
        File alpha = Device.tone("alpha.mp3", 1), bravo = Device.tone("bravo.mp3", 1), charlie = Device.tone("charlie.mp3", 1);
        // Setting file times makes the date order certain: alpha is newest, charlie is 30 s older
        // and bravo 60 s older, so newest first gives alpha, charlie, bravo.
        bravo.setLastModified(alpha.lastModified() - 60_000);
        charlie.setLastModified(alpha.lastModified() - 30_000);
        Device.place(List.of(alpha, bravo, charlie), List.of());
        Activity picker = Device.openTool("Trim audio");
        RecyclerView list = Device.refreshedList(picker, "alpha", "bravo", "charlie");
        assertEquals(List.of("alpha.mp3", "charlie.mp3", "bravo.mp3"), shown(list));
        try {
            // From here the sort mode has changed, so the finally block must run even when an
            // assertion fails.
            sortByName(picker);
            assertEquals(List.of("alpha.mp3", "bravo.mp3", "charlie.mp3"), shown(list));

            // A search, then closing it: the whole list comes back by name.
            searchAndClose(picker, "r", () -> shown(list).equals(List.of("bravo.mp3", "charlie.mp3")));
            assertEquals(List.of("alpha.mp3", "bravo.mp3", "charlie.mp3"), shown(list));
        } finally {
            // The library is one per process: later tests get its date order back.
            AudioLibrary.getInstance().setSortMode(0);
        }
    }

    @Test
    public void aVideoFolderOpensInTheListsOrderAndKeepsTheChosenOne() throws Exception {
        File bravo = Device.video("bravo.mp4", 5), alpha = Device.video("alpha.mp4", 1), delta = Device.video("delta.mp4", 3);
        // Echo is moved into a "Clips" folder, so the Download group below leaves it out.
        File echo = LibraryRingtoneTest.inFolder(Device.video("echo.mp4", 2), "Clips");
        Device.place(List.of(), List.of(bravo, alpha, delta, echo));
        Activity picker = Device.openTool("Video to audio");
        RecyclerView list = Device.refreshedList(picker, "bravo", "alpha", "delta", "echo");
        try {
            // Download opens largest first, as the list's default order gives.
            picker.findViewById(R.id.ll_group).performClick();
            ShadowLooper.idleMainLooper();
            clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.groupRecyclerView), "Download");
            // Download lists bravo, delta, alpha, following the files' second arguments 5, 3, 1.
            assertEquals(List.of("bravo.mp4", "delta.mp4", "alpha.mp4"), LibraryRingtoneTest.names(list));

            sortByName(picker);
            // The search "l" matches alpha and delta but not bravo.
            searchAndClose(picker, "l", () -> LibraryRingtoneTest.names(list).equals(List.of("alpha.mp4", "delta.mp4")));
            assertEquals(List.of("alpha.mp4", "bravo.mp4", "delta.mp4"), LibraryRingtoneTest.names(list));
        } finally {
            app.audio2.VideoManager.getInstance().setSortOrder(0);
        }
    }

    /** Chooses "By name" in the picker's sort menu. */
    private static void sortByName(Activity picker) {
        shadowOf(picker).clickMenuItem(R.id.action_sort);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the sort dialog's list is the "By name" choice; the item view is built
        // from the adapter so the click has a view to pass.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Searches the picker for the text until the rows are found, then empties and closes the search. */
    private static void searchAndClose(Activity picker, String text, BooleanSupplier found) throws InterruptedException {
        // The search item is found through the Toolbar menu in the decor view.
        MenuItem item = LibraryRingtoneTest.find(picker.getWindow().getDecorView(), Toolbar.class)
                .getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Passing true submits the query, so the picker filters as if the user pressed search.
        search.setQuery(text, true);
        // The filtered rows can arrive later, so the method waits on the caller's condition rather
        // than checking once.
        Device.await(found);
        // The query is emptied first, because with text in the field the close button only clears
        // it and does not close the search.
        search.setQuery("", false);
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of this test's files, top to bottom: files that earlier tests left may show too. */
    private static List<String> shown(RecyclerView list) {
        // The names are copied into an ArrayList so that retainAll can change the copy; rows that
        // earlier tests left behind are dropped this way.
        List<String> names = new ArrayList<>(LibraryRingtoneTest.names(list));
        names.retainAll(List.of("alpha.mp3", "bravo.mp3", "charlie.mp3"));
        return names;
    }

    /** Taps the list row with a text that starts with the given one. */
    static void clickRow(RecyclerView list, String text) {
        View row = row(list, text);
        if (row == null) throw new AssertionError("no row shows " + text);
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out and finds the row with a text that starts with the given one. */
    static View row(RecyclerView list, String text) {
        // An exact 1080 by 4000 measure and layout makes RecyclerView create child views for the
        // visible rows; a row laid out below 4000 px has no child and is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are checked in layout order, so the topmost match is the one returned.
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** How many rows show a text that starts with the given one. */
    static int rows(RecyclerView list, String text) {
        // row is called here only to lay the list out; its return value is ignored.
        row(list, text);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) count++;
        }
        return count;
    }

    /**
     * A depth-first walk returns true as soon as any TextView at any depth has text starting with
     * the given text. An empty text therefore matches any TextView.
     */
    static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (contains(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
