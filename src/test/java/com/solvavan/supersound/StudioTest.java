/*
 * Robolectric tests drive the Studio tab and the screens its rows open. They check each row action
 * against real files on the emulated storage: info, edit, share, copy, rename and delete, plus
 * multi-select and drafts. MediaStoreProvider stands in for the media content provider over the
 * superclass's audio and video path lists; place() registers it, and answer() plays the system
 * consent screen by deleting the requested rows and delivering a result to the activity that
 * asked. freshProcess resets the MediaManager singleton by reflection before each test. The
 * helpers find rows by their exact text, work the popup menus and dialogs, and wait with
 * Device.await.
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
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.audio2.AudioLibrary;
import app.audio2.MediaManager;
import app.draft.DraftItem;
import app.draft.DraftManager;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.ui.AudioFragment;
import app.media.ui.DraftFragment;
import app.media.ui.MaterialAudioFragment;
import app.media.ui.StudioVideoFragment;
import com.solvavan.supersound.view.mix.MixClip;
import v89.solvavan.supersound.R;

/**
 * The Studio tab: the app's saved audio and videos with what each row's menu does, the drafts,
 * and the multi-select screens a long press opens; then the rules rename and delete rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class StudioTest {

    /**
     * Android's MediaStore as the app meets it from Android 11 on: rows by path or id, a new
     * display name renames the file, and write and delete requests go through the system's
     * consent screen, which {@link #answer} plays.
     */
    public static class MediaStoreProvider extends Device.MediaProvider {
        /**
         * Method name of the last call(), such as "create_delete_request"; answer() checks it to
         * decide whether to delete, and freshProcess sets it back to null.
         */
        static String request;
        /**
         * Content uris named in the clip data of the last call(); each call clears it first, so it
         * holds only one request's uris.
         */
        static final List<Uri> requested = new ArrayList<>();

        /**
         * The superclass's video path list for video uris and its audio list for every other uri.
         */
        private static List<String> rows(Uri uri) {
            return isVideo(uri) ? video : audio;
        }

        /**
         * A string prefix test against the external video uri, so any uri that is not under it,
         * including the audio one, counts as audio.
         */
        private static boolean isVideo(Uri uri) {
            return uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
        }

        private static int index(Uri uri) {
            // Inverse of the id query() hands out: audio ids start at 1 and video ids at 1000. For
            // example, ".../audio/media/3" gives index 2 and ".../video/media/1000" gives index 0.
            // A non-numeric last segment throws NumberFormatException.
            return (int) (Long.parseLong(uri.getLastPathSegment()) - (isVideo(uri) ? 1000 : 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // answer() reads the path as column 1, so "_data" must stay second.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "duration"});
            // Taken on the class, as update and delete do, so a query never sees a list halfway
            // through a rename or a delete.
            synchronized (MediaStoreProvider.class) {
                List<String> rows = rows(uri);
                for (int i = 0; i < rows.size(); i++) {
                    String path = rows.get(i);
                    // The id comes from the list position, and stays stable because delete nulls a
                    // slot rather than removing it. The third audio path is always id 3.
                    long id = (isVideo(uri) ? 1000 : 1) + i;
                    // The selection text itself is never parsed. With no selection every row
                    // passes; with one, a row passes when any argument equals its path or its id
                    // as text, and null arguments match nothing.
                    boolean wanted = selection == null
                            || args != null && (Arrays.asList(args).contains(path) || Arrays.asList(args).contains("" + id));
                    // Null slots are deleted rows and are skipped; the duration is whatever
                    // Device.probe reports for the path.
                    if (path != null && wanted) cursor.addRow(new Object[]{id, path, Device.probe(path).get("duration")});
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            synchronized (MediaStoreProvider.class) {
                String path = rows(uri).get(index(uri));
                // The new name comes from DISPLAY_NAME and stays in the same folder:
                // /Music/song.mp3 with display name "tune.mp3" becomes /Music/tune.mp3.
                File renamed = new File(new File(path).getParentFile(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
                // A failed file rename reports zero rows and leaves the list as it was.
                if (!new File(path).renameTo(renamed)) return 0;
                // The row keeps its slot and therefore its id, so the uri the app already holds
                // now resolves to the renamed file.
                rows(uri).set(index(uri), renamed.getAbsolutePath());
                return 1;
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are matched only by path among the arguments, whatever the selection says. Each
            // match is nulled and counted, and null arguments delete nothing.
            int count = 0;
            synchronized (MediaStoreProvider.class) {
                List<String> rows = rows(uri);
                for (int i = 0; i < rows.size(); i++) {
                    if (args != null && Arrays.asList(args).contains(rows.get(i))) {
                        rows.set(i, null);
                        count++;
                    }
                }
            }
            return count;
        }

        /** MediaStore.createWriteRequest and createDeleteRequest: the consent screen to start. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The consent request arrives as clip data under "clip_data" with one uri per item.
            ClipData clip = extras.getParcelable("clip_data");
            request = method;
            requested.clear();
            for (int i = 0; i < clip.getItemCount(); i++) requested.add(clip.getItemAt(i).getUri());
            Bundle result = new Bundle();
            // The pending intent's target is never opened. What matters is that the app starts it
            // for a result, which the activity's shadow records and answer() later replies to.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                    PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    /**
     * The field names must match MediaManager's declared fields exactly, or getDeclaredField
     * throws and every test fails before it starts.
     */
    @Before
    public void freshProcess() throws Exception {
        // MediaManager outlives a test; a new process starts with nothing scanned or selected.
        MediaManager manager = MediaManager.getInstance();
        // Each of these fields is cast to Collection, so a field of another type would throw
        // ClassCastException here.
        for (String name : List.of("videos", "audios", "scannedNames", "selection", "refreshListeners")) {
            ((Collection<?>) field(name).get(manager)).clear();
        }
        for (String name : List.of("audioScanDone", "audioScanning", "videoScanDone", "videoScanning")) {
            ((AtomicBoolean) field(name).get(manager)).set(false);
        }
        field("ready").set(manager, false);
        // Without this reset, a test asserting the request name could pass on the value a previous
        // test left behind.
        MediaStoreProvider.request = null;
        Device.sharedFoldersInTheStorageRoot();
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField finds private fields too, and setAccessible lets get and set reach
        // them.
        Field field = MediaManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void myAudioRowMenuShowsInfoEditsSharesCopiesRenamesAndDeletes() throws Exception {
        // The tones are 2 and 1 seconds long, moved into the app's music folder; page 1 of the
        // Studio tab is the AudioFragment list.
        File song = saved(Device.tone("song.mp3", 2), FileUtils.getMusicDir());
        File other = saved(Device.tone("other.mp3", 1), FileUtils.getMusicDir());
        place(List.of(song, other), List.of());
        MainActivity main = studio(1);
        RecyclerView list = page(main, AudioFragment.class);
        Device.await(() -> row(list, "song.mp3") != null && row(list, "other.mp3") != null);

        // Info: the probed duration and format.
        rowMenu(list, "song.mp3", R.id.home_item_info);
        String info = message(ShadowDialog.getLatestDialog());
        // The expected text uses the app's own mm:ss formatter on Device's probed duration, so the
        // test and the dialog format alike.
        assertTrue(info, info.contains(MediaUtils.formatDurationMmSs(Device.durationMs(song.getPath()))));
        assertTrue(info, info.contains("44100 Hz") && info.contains(song.getPath()));

        // Edit opens the editor on the file.
        rowMenu(list, "song.mp3", R.id.home_item_edit);
        // Edit starts EditActivity straight away with the file's absolute path under "path".
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), edit.getStringExtra("path"));

        // Share sends the file through the app's FileProvider.
        rowMenu(list, "song.mp3", R.id.home_item_share);
        assertSent(Intent.ACTION_SEND, "audio/*", song);

        // Copy to: the folder picked gets a copy of the file.
        rowMenu(list, "song.mp3", R.id.home_item_copy);
        Activity copyTo = Device.openNext(main);
        clickFolder(copyTo, "Ringtones");
        Device.await(copyTo::isFinishing);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "song.mp3");
        // Files.mismatch returns -1 only when both files have identical bytes.
        assertEquals(-1L, Files.mismatch(song.toPath(), copy.toPath()));

        // Rename: the system grants write access, the dialog offers the name without its type.
        rowMenu(list, "song.mp3", R.id.home_item_rename);
        // Rename first sends a write request to the system; the dialog appears only after this
        // allowed answer.
        answer(main, true);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit);
        assertEquals("song", name.getText().toString());
        // Only the base name is typed, so the expected file "tune.mp3" shows the app keeps the
        // original type.
        rename("tune");
        File tune = new File(FileUtils.getMusicDir(), "tune.mp3");
        Device.await(() -> row(list, "tune.mp3") != null);
        assertTrue(tune.exists());
        assertFalse(song.exists());
        assertNull(row(list, "song.mp3"));
        assertEquals(main.getString(R.string.dialog_rename_success), ShadowToast.getTextOfLatestToast());

        // Delete: the system asks, then the file and its row are gone.
        rowMenu(list, "tune.mp3", R.id.home_item_delet);
        assertEquals("create_delete_request", MediaStoreProvider.request);
        // The allowed answer deletes the file and its provider row, then reports RESULT_OK to the
        // activity.
        answer(main, true);
        Device.await(() -> row(list, "tune.mp3") == null);
        assertFalse(tune.exists());
        // The other row must survive, so only the requested file was removed.
        assertNotNull(row(list, "other.mp3"));
    }

    @Test
    public void myVideoRowPlaysAndItsMenuShowsInfoEditsSharesCopiesRenamesAndDeletes() throws Exception {
        File clip = saved(Device.video("clip.mp4", 2), FileUtils.getMoviesDir());
        place(List.of(), List.of(clip));
        // Page 2 of the Studio tab is the StudioVideoFragment list.
        MainActivity main = studio(2);
        RecyclerView list = page(main, StudioVideoFragment.class);
        Device.await(() -> row(list, "clip.mp4") != null);

        // A tap plays the video.
        row(list, "clip.mp4").performClick();
        // A tap starts VideoPlayActivity with the path and "is_video" set to true.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("path"));
        assertTrue(play.getBooleanExtra("is_video", false));

        rowMenu(list, "clip.mp4", R.id.home_item_info);
        String info = message(ShadowDialog.getLatestDialog());
        assertTrue(info, info.contains(MediaUtils.formatDurationMmSs(Device.durationMs(clip.getPath()))));
        // The info for a video also lists the frame size, in width x height form.
        assertTrue(info, info.contains("160x120"));

        // Edit: the picture and the sound are taken apart and go to the editor.
        rowMenu(list, "clip.mp4", R.id.home_item_edit);
        // Edit splits the video before it starts the editor, so the test waits for the started
        // intent instead of reading it at once.
        Intent edit = Device.awaitResult(main);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The file under "video_path" has a video stream, and the one under "path" has an audio
        // stream.
        assertEquals("yes", Device.probe(edit.getStringExtra("video_path")).get("video"));
        assertEquals("yes", Device.probe(edit.getStringExtra("path")).get("audio"));

        // Video rows carry their own share, rename and delete buttons next to the more menu.
        row(list, "clip.mp4").findViewById(R.id.ll_share).performClick();
        assertSent(Intent.ACTION_SEND, "video/*", clip);

        rowMenu(list, "clip.mp4", R.id.home_item_copy);
        Activity copyTo = Device.openNext(main);
        clickFolder(copyTo, Environment.DIRECTORY_DOWNLOADS);
        Device.await(copyTo::isFinishing);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.mp4");
        assertEquals(-1L, Files.mismatch(clip.toPath(), copy.toPath()));

        row(list, "clip.mp4").findViewById(R.id.ll_rename).performClick();
        answer(main, true);
        // As with audio, the rename dialog offers the name without its type.
        assertEquals("clip", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit)).getText().toString());
        rename("film");
        File film = new File(FileUtils.getMoviesDir(), "film.mp4");
        Device.await(() -> row(list, "film.mp4") != null);
        assertTrue(film.exists());
        assertFalse(clip.exists());

        // The video row's delete button goes through the same system delete request as the audio
        // menu entry.
        row(list, "film.mp4").findViewById(R.id.ll_delect).performClick();
        assertEquals("create_delete_request", MediaStoreProvider.request);
        answer(main, true);
        Device.await(() -> row(list, "film.mp4") == null);
        assertFalse(film.exists());
    }

    @Test
    public void myAudioMultiSelectSharesAndDeletesTheSelection() throws Exception {
        File song = saved(Device.tone("song.mp3", 1), FileUtils.getMusicDir());
        File other = saved(Device.tone("other.mp3", 1), FileUtils.getMusicDir());
        File third = saved(Device.tone("third.mp3", 1), FileUtils.getMusicDir());
        place(List.of(song, other, third), List.of());
        MainActivity main = studio(1);
        RecyclerView list = page(main, AudioFragment.class);
        Device.await(() -> row(list, "song.mp3") != null && row(list, "other.mp3") != null && row(list, "third.mp3") != null);

        // A long press opens the screen with that row selected; a tap selects another.
        row(list, "song.mp3").performLongClick();
        // A long press opens MultiSelectMyAudioActivity with the pressed row already first in the
        // selection.
        MultiSelectMyAudioActivity select = Device.openNext(main);
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        Device.await(() -> "1".equals(count(rows, "song.mp3")));
        row(rows, "other.mp3").performClick();
        Device.await(() -> "2".equals(count(rows, "other.mp3")));
        // An empty counter marks a row that is not selected.
        assertEquals("", count(rows, "third.mp3"));

        shadowOf(select).clickMenuItem(R.id.action_share);
        // The shared uris follow the selection order: song first, then other.
        assertSent(Intent.ACTION_SEND_MULTIPLE, "audio/*", song, other);

        shadowOf(select).clickMenuItem(R.id.action_delet);
        // Here the app's own confirm dialog is answered; no answer() call is needed for the files
        // to go.
        Device.confirm();
        assertTrue(select.isFinishing());
        assertFalse(song.exists() || other.exists());
        assertTrue(third.exists());
        // The Studio list drops the deleted rows once the screen is finished.
        Device.await(() -> row(list, "song.mp3") == null && row(list, "other.mp3") == null);
        assertNotNull(row(list, "third.mp3"));
    }

    @Test
    public void localAudioMultiSelectHandsTheSelectionToAnEditSharesAndDeletesIt() throws Exception {
        // These tones stay where Device made them and are not moved into an app folder.
        File song = Device.tone("song.mp3", 1), tune = Device.tone("tune.mp3", 1), rest = Device.tone("rest.mp3", 1);
        place(List.of(song, tune, rest), List.of());
        // The media index changed: the library reads it again.
        AudioLibrary.getInstance().notifyEmpty();
        // Main tab 1, tagged "tab1", holds the MaterialAudioFragment list of local audio.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        Fragment material = main.getSupportFragmentManager().findFragmentByTag("tab1");
        RecyclerView list = pageList(material, MaterialAudioFragment.class);
        // PickerTest.row matches these rows by the names shown there, given here without their
        // type.
        Device.await(() -> PickerTest.row(list, "song") != null && PickerTest.row(list, "tune") != null
                && PickerTest.row(list, "rest") != null);

        PickerTest.row(list, "song").performLongClick();
        MultiSelectLocalAudioActivity select = Device.openNext(main);
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        Device.await(() -> "1".equals(((TextView) PickerTest.row(rows, "song").findViewById(R.id.tv_count)).getText().toString()));
        PickerTest.row(rows, "tune").performClick();
        Device.await(() -> "2".equals(((TextView) PickerTest.row(rows, "tune").findViewById(R.id.tv_count)).getText().toString()));

        // The more dialog hands both files to an edit that takes several.
        shadowOf(select).clickMenuItem(R.id.action_more);
        // The more dialog is a list whose entry titled mosaic_audio starts JoinActivity with the
        // selected paths in selection order.
        PickerTest.clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), select.getString(R.string.mosaic_audio));
        Intent join = shadowOf(select).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(List.of(song.getAbsolutePath(), tune.getAbsolutePath()), join.getStringArrayListExtra("paths"));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(select).clickMenuItem(R.id.action_share);
        assertSent(Intent.ACTION_SEND_MULTIPLE, "audio/*", song, tune);

        // The system asks before it deletes the files.
        shadowOf(select).clickMenuItem(R.id.action_delet);
        // Unlike the my-audio screen, this screen asks the system before deleting.
        assertEquals("create_delete_request", MediaStoreProvider.request);
        // The multi-select screen made the request, so the answer goes to it and not to main.
        answer(select, true);
        assertTrue(select.isFinishing());
        assertFalse(song.exists() || tune.exists());
        Device.await(() -> PickerTest.row(list, "song") == null && PickerTest.row(list, "tune") == null);
        assertNotNull(PickerTest.row(list, "rest"));
    }

    @Test
    public void draftMultiSelectDeletesTheSelectedDrafts() throws Exception {
        place(List.of(), List.of());
        // Pairs of name and type: alpha and beta are type 17, gamma is type 18.
        DraftManager drafts = drafts("alpha", 17, "beta", 17, "gamma", 18);
        MainActivity main = studio(0);
        RecyclerView list = page(main, DraftFragment.class);
        Device.await(() -> row(list, "alpha") != null && row(list, "beta") != null && row(list, "gamma") != null);

        row(list, "alpha").performLongClick();
        MultiSelectDraftActivity select = Device.openNext(main);
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        Device.await(() -> "1".equals(count(rows, "alpha")));
        row(rows, "gamma").performClick();
        Device.await(() -> "2".equals(count(rows, "gamma")));
        // Beta was never tapped, so it has no place in the selection.
        assertEquals("", count(rows, "beta"));

        shadowOf(select).clickMenuItem(R.id.action_delet);
        Device.confirm();
        assertTrue(select.isFinishing());
        // The drafts leave the manager's store first; the list's rows are checked separately
        // below.
        Device.await(() -> draftNamed(drafts, "alpha") == null && draftNamed(drafts, "gamma") == null);
        assertNotNull(draftNamed(drafts, "beta"));
        Device.await(() -> row(list, "alpha") == null && row(list, "gamma") == null);
        assertNotNull(row(list, "beta"));
    }

    @Test
    public void draftsOpenInTheirEditorAndAreRenamedDuplicatedAndDeleted() throws Exception {
        place(List.of(), List.of());
        DraftManager drafts = drafts("mix", 17, "parts", 18);
        MainActivity main = studio(0);
        RecyclerView list = page(main, DraftFragment.class);
        Device.await(() -> row(list, "mix") != null && row(list, "parts") != null);

        // A tap opens the draft in the editor that made it.
        row(list, "mix").performClick();
        // A type 17 draft opens TrackEditActivity for a result with request code 10168 and the
        // draft's id under "id".
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TrackEditActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(draftNamed(drafts, "mix").getDraftId(), open.intent.getLongExtra("id", -1));
        assertEquals(10168, open.requestCode);
        row(list, "parts").performClick();
        open = shadowOf(main).getNextStartedActivityForResult();
        // A type 18 draft opens SplitActivity instead.
        assertEquals(SplitActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(draftNamed(drafts, "parts").getDraftId(), open.intent.getLongExtra("id", -1));

        draftMenu(list, "mix", R.string.rename_title);
        // Drafts have no file type, so the rename dialog offers the whole name.
        assertEquals("mix", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit)).getText().toString());
        rename("beat");
        Device.await(() -> row(list, "beat") != null && row(list, "mix") == null);
        // The data is kept to check that the duplicate carries the same content.
        String data = draftNamed(drafts, "beat").getData();

        draftMenu(list, "beat", R.string.duplicate);
        // A duplicate takes the source name with "_copy" appended.
        Device.await(() -> row(list, "beat_copy") != null && draftNamed(drafts, "beat_copy") != null);
        assertEquals(data, draftNamed(drafts, "beat_copy").getData());
        // The duplicate also keeps the source's type, 17.
        assertEquals(17, draftNamed(drafts, "beat_copy").getType());

        draftMenu(list, "beat_copy", R.string.delet);
        Device.confirm();
        Device.await(() -> row(list, "beat_copy") == null && draftNamed(drafts, "beat_copy") == null);
        assertNotNull(draftNamed(drafts, "beat"));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameAndDeleteWaitsForTheSystem() throws Exception {
        File song = saved(Device.tone("song.mp3", 1), FileUtils.getMusicDir());
        File other = saved(Device.tone("other.mp3", 1), FileUtils.getMusicDir());
        place(List.of(song, other), List.of());
        MainActivity main = studio(1);
        RecyclerView list = page(main, AudioFragment.class);
        Device.await(() -> row(list, "song.mp3") != null && row(list, "other.mp3") != null);

        // An empty name keeps the dialog open; a name another file has is refused.
        rowMenu(list, "song.mp3", R.id.home_item_rename);
        answer(main, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name shows the dialog_rename_edit_null toast and leaves the dialog open for
        // another try.
        rename("");
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_rename_edit_null), ShadowToast.getTextOfLatestToast());
        // "other" would become other.mp3, which already exists, so the dialog closes with the fail
        // toast and both files stay.
        rename("other");
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_rename_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(song.exists() && other.exists());
        assertNotNull(row(list, "song.mp3"));

        // A delete the user doesn't allow keeps the file and its row, and a later answer isn't
        // taken for it.
        rowMenu(list, "song.mp3", R.id.home_item_delet);
        // A refusal delivers RESULT_CANCELED, and answer() deletes nothing.
        answer(main, false);
        // The same request code comes back with RESULT_OK although no file was deleted. The sleep
        // between the idles gives any background work time to run before the checks.
        main.onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(song.exists());
        assertNotNull(row(list, "song.mp3"));

        // A file removed behind the app's back still shows; deleting it from its row drops the row.
        assertTrue(other.delete());
        assertNotNull(row(list, "other.mp3"));
        rowMenu(list, "other.mp3", R.id.home_item_delet);
        // answer() accepts a file that is already gone and still removes its provider row, which
        // lets the list drop it.
        answer(main, true);
        Device.await(() -> row(list, "other.mp3") == null);
        assertNotNull(row(list, "song.mp3"));
    }

    // ---------------------------------------------------------------- the device and the user

    /** Moves a made file into the app's folder, where the app keeps what it saves. */
    private static File saved(File made, File folder) throws Exception {
        // The target keeps the made file's name. Files.move throws if the folder already holds
        // that name, since no option asks to replace it.
        File file = new File(folder, made.getName());
        Files.move(made.toPath(), file.toPath());
        return file;
    }

    /** Places the files in the media index, which then answers as Android 11's MediaStore. */
    static void place(List<File> audio, List<File> video) {
        Device.place(audio, video);
        // Registers the fake provider under MediaStore's authority, so the app's media queries,
        // updates, deletes and requests reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Starts the app from the launcher, taps the Studio tab and then the page's tab. */
    static MainActivity studio(int page) {
        // Main tab 2, tagged "tab2", is Studio. Its inner tabs are 0 for drafts, 1 for audio and 2
        // for video, as the tests use them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Idling runs the pending fragment transaction; without it the "tab2" lookup could return
        // null.
        ShadowLooper.idleMainLooper();
        Fragment studio = main.getSupportFragmentManager().findFragmentByTag("tab2");
        ((TabLayout) studio.getView().findViewById(R.id.tabLayout)).getTabAt(page).select();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The list of the Studio page, once the page has its view. */
    static RecyclerView page(MainActivity main, Class<? extends Fragment> type) throws InterruptedException {
        // Studio pages are child fragments of the "tab2" fragment.
        return pageList(main.getSupportFragmentManager().findFragmentByTag("tab2"), type);
    }

    static RecyclerView pageList(Fragment tab, Class<? extends Fragment> type) throws InterruptedException {
        // A one-slot array, because the lambda can only capture an effectively final variable. If
        // several pages match, the last one with a view wins.
        RecyclerView[] list = new RecyclerView[1];
        Device.await(() -> {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.recyclerView);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** Lays the list out and finds the row with exactly this text. */
    static View row(RecyclerView list, String text) {
        // Called only for its layout of the list; its result is ignored. The search below covers
        // only laid-out children, so a row off screen gives null.
        PickerTest.row(list, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is exact, so "song" does not find a row showing "song.mp3".
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches depth first for any TextView in the subtree whose text equals the given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Saves drafts as an editor does (name and type), and waits until they are stored. */
    private static DraftManager drafts(Object... nameAndType) throws Exception {
        // The application-wide DraftManager, so the app's screens see the same drafts.
        DraftManager drafts = DraftManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < nameAndType.length; i += 2) {
            String name = (String) nameAndType[i];
            File file = Device.tone(name + ".mp3", 1);
            // Ids are the time times 100 plus 0, 2, 4 and so on, which keeps them distinct within
            // one call even in the same millisecond. The draft name is not passed here; draftNamed
            // later finds each draft by the name the manager reports.
            drafts.saveDraft(new DraftItem(System.currentTimeMillis() * 100 + i, (Integer) nameAndType[i + 1], "", "", "", -1L),
                    List.of(new MixClip(file.getPath(), 1f, 0f, 0f, 0, 1000, 1000, 1000, 0, false)));
        }
        for (int i = 0; i < nameAndType.length; i += 2) {
            String name = (String) nameAndType[i];
            // A draft counts as stored once it has a modified time above zero and non-empty data.
            Device.await(() -> {
                DraftItem draft = draftNamed(drafts, name);
                return draft != null && draft.getModifiedTime() > 0 && !draft.getData().isEmpty();
            });
        }
        return drafts;
    }

    private static DraftItem draftNamed(DraftManager drafts, String name) {
        // Iterates over a copy, so changes the app makes to the live list cannot disturb the loop.
        for (DraftItem draft : new ArrayList<>(drafts.getDraftList())) {
            if (draft.getName().equals(name)) return draft;
        }
        return null;
    }

    /** Taps the draft row's more button and the entry of the menu it opens. */
    private static void draftMenu(RecyclerView list, String name, int title) {
        row(list, name).findViewById(R.id.ic_more).performClick();
        ShadowLooper.idleMainLooper();
        // The more button opens a PopupWindow whose content holds a ListView of MenuItems; entries
        // are matched by their title.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        String text = list.getContext().getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                // A null view is passed, with the position doubling as the id.
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first search; returns the first view of the type, or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the row's counter: its place in the selection, or nothing. */
    private static String count(RecyclerView rows, String name) {
        // Throws NullPointerException if no row shows the name.
        return ((TextView) row(rows, name).findViewById(R.id.tv_count)).getText().toString();
    }

    /** Taps the row's more button (an audio or a video row's), then the entry of the menu it opens. */
    private static void rowMenu(RecyclerView list, String name, int entry) {
        // Audio rows have an ic_more button and video rows an ll_more one, so the second is tried
        // when the first is absent.
        View more = row(list, name).findViewById(R.id.ic_more);
        (more != null ? more : row(list, name).findViewById(R.id.ll_more)).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The entry is a view id inside the popup's content, clicked directly.
        popup.getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The system's consent screen for the last write or delete request: the user allows it (the
     * system then deletes what a delete request names) or not, and the answer goes back to the
     * screen that asked.
     */
    private static void answer(Activity asker, boolean allow) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(asker).getLastIntentSenderRequest();
        assertNotNull("the system was asked", request);
        // Only an allowed delete request removes anything; write requests and refusals just
        // deliver the result.
        if (allow && "create_delete_request".equals(MediaStoreProvider.request)) {
            for (Uri uri : MediaStoreProvider.requested) {
                // The provider matches the single argument against the row's id text, so exactly
                // that row comes back.
                try (Cursor row = asker.getContentResolver().query(uri, null, "_id=?",
                        new String[]{uri.getLastPathSegment()}, null)) {
                    assertTrue(row.moveToFirst());
                    String path = row.getString(1);
                    // A file that is already missing is accepted, so a row whose file was removed
                    // behind the app's back can still be deleted.
                    assertTrue(new File(path).delete() || !new File(path).exists());
                    asker.getContentResolver().delete(uri, "_data IN (?)", new String[]{path});
                }
            }
        }
        // onActivityResult is protected, so it is reached by reflection. Invoking it dispatches to
        // the activity's own override with the recorded request code.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(asker, request.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    /** Types the name into the rename dialog on screen and confirms it. */
    private static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_rename_edit)).setText(name);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view of the latest dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickFolder(Activity copyTo, String name) {
        // The folder list's items are folder names; a missing one fails the test rather than
        // clicking nothing.
        ListView folders = copyTo.findViewById(R.id.folder_list);
        for (int i = 0; i < folders.getCount(); i++) {
            if (name.equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /** The system chooser was opened on a send of the files, each named through the app's FileProvider. */
    private static void assertSent(String action, String type, File... files) throws Exception {
        // The next activity started from the application must be the chooser, with the send intent
        // in its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        assertEquals(type, send.getType());
        List<Uri> uris = new ArrayList<>();
        // A single send carries one EXTRA_STREAM uri; a multiple send carries a list, compared in
        // the order the files are given.
        if (Intent.ACTION_SEND.equals(action)) uris.add(send.getParcelableExtra(Intent.EXTRA_STREAM));
        else uris.addAll(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(files.length, uris.size());
        for (int i = 0; i < files.length; i++) {
            // Each uri must equal the one FileProvider builds for the file under the app's
            // authority.
            assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                    "com.solvavan.supersound.fileprovider", files[i]), uris.get(i));
        }
    }
}
