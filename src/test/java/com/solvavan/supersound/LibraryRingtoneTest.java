package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import app.media.ui.MaterialAudioFragment;
import v89.solvavan.supersound.R;

/**
 * The local library on the Material tab, a row's "Set as ringtone" menu, and the contact ringtone
 * screen from the Tools tab: the device's audio listed by folder, order and search, and the picked
 * file read back from RingtoneManager and the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class LibraryRingtoneTest {

    @Test
    public void theLocalLibraryListsTheDeviceAudioByFolder() throws Exception {
        File song = Device.tone("song.mp3", 1);
        File tune = Device.tone("tune.mp3", 1);
        File voice = inFolder(Device.tone("voice.mp3", 1), "Recordings");
        // The library reads the media index last row first, tune before song, though song is newer.
        tune.setLastModified(song.lastModified() - 60_000);
        place(song, tune, voice);

        View page = localLibrary(launch());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(List.of("song.mp3", "tune.mp3", "voice.mp3"), sorted(names(list)));

        // The folder row opens the folder sheet: all audio first, then the folders as the media
        // index gives them, last row first.
        TextView folder = page.findViewById(R.id.tv_group_name);
        assertEquals("All audio", folder.getText().toString());
        page.findViewById(R.id.ll_group).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView folders = sheet.findViewById(R.id.groupRecyclerView);
        layOut(folders, 4000);
        assertEquals(List.of("All audio", "Recordings", "Download"), texts(folders, R.id.tv_name));
        assertEquals(List.of("3 audio", "1 audio", "2 audio"), texts(folders, R.id.tv_duration));
        PickerTest.clickRow(folders, "Recordings");

        assertFalse(sheet.isShowing());
        assertEquals(List.of("voice.mp3"), names(list));
        assertEquals("Recordings", folder.getText().toString());

        // A folder lists its files newest first too, as "By date" gives.
        page.findViewById(R.id.ll_group).performClick();
        ShadowLooper.idleMainLooper();
        PickerTest.clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.groupRecyclerView), "Download");
        assertEquals(List.of("song.mp3", "tune.mp3"), names(list));
    }

    @Test
    public void aRowMenuSetsTheRingtoneNotificationSoundAndAlarm() throws Exception {
        File song = Device.tone("song.mp3", 2);
        place(song);
        MainActivity main = launch();
        RecyclerView list = localLibrary(main).findViewById(R.id.recyclerView);

        // The file's MediaStore entry becomes each default in turn: phone, notification, alarm.
        Uri entry = Uri.parse("content://media/external/audio/media/1");
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int choice = 0; choice < types.length; choice++) {
            ringMenu(list, "song.mp3");
            chooseItem(choice);
            assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(main, types[choice]));
            assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aContactGetsTheFilePickedForIt() throws Exception {
        File song = Device.tone("song.mp3", 2);
        place(song);
        contacts();
        writeSettings(false);

        MainActivity main = launch();
        PickerTest.clickRow(main.findViewById(R.id.recyclerView), "Contact ringtone");
        // Contacts access first: the app says why, then the system asks.
        Device.confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(156, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Then write-settings access: the app's prompt, then the system's settings screen.
        assertEquals(main.getString(R.string.need_write_setting), message());
        Device.confirm();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        writeSettings(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);

        ContactRingtoneActivity screen = Device.openNext(main);
        RecyclerView contacts = screen.findViewById(R.id.recyclerView);
        // The default ringtone first, then the contacts under their initials.
        Device.await(() -> PickerTest.row(contacts, "Bob") != null);
        assertEquals(List.of("Default", "A", "Alice", "B", "Bob"), firstTexts(contacts));
        PickerTest.clickRow(contacts, "Bob");
        // The picker opens for a file and hands it back.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        SelectAudioV2Activity picker = Robolectric.buildActivity(SelectAudioV2Activity.class, pick).setup().get();
        PickerTest.clickRow(Device.refreshedList(picker, "song"), "song");
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Bob's own ringtone is the file's MediaStore entry; his row no longer says "Default".
        assertEquals("content://media/external/audio/media/1", ringtoneOf("7"));
        assertNull(ringtoneOf("8"));
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(PickerTest.row(contacts, "Bob")).contains("Default"));
        assertTrue(texts(PickerTest.row(contacts, "Alice")).contains("Default"));
    }

    @Test
    public void aRowMenuGivesAContactTheFileOnceContactsMayBeRead() throws Exception {
        File song = Device.tone("song.mp3", 2);
        place(song);
        contacts();
        MainActivity main = launch();
        RecyclerView list = localLibrary(main).findViewById(R.id.recyclerView);

        // "Contact ringtone" asks for the contacts first; the answer opens the contact list.
        ringMenu(list, "song.mp3");
        chooseItem(3);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(289, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        RecyclerView contacts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        Device.await(() -> PickerTest.row(contacts, "Bob") != null);
        assertEquals(List.of("A", "Alice", "B", "Bob"), firstTexts(contacts));
        PickerTest.clickRow(contacts, "Bob");

        assertEquals("content://media/external/audio/media/1", ringtoneOf("7"));
        assertNull(ringtoneOf("8"));
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLibraryIsOrderedByDateOrNameAndFilteredBySearch() throws Exception {
        File alpha = Device.tone("alpha.mp3", 1);
        File bravo = Device.tone("bravo.mp3", 1);
        File charlie = Device.tone("charlie.mp3", 1);
        long now = System.currentTimeMillis();
        charlie.setLastModified(now);
        alpha.setLastModified(now - 60_000);
        bravo.setLastModified(now - 120_000);
        place(alpha, bravo, charlie);
        RecyclerView list = localLibrary(launch()).findViewById(R.id.recyclerView);
        AudioLibrary library = AudioLibrary.getInstance();

        // By date (the default) the newest comes first; by name the list is alphabetical.
        assertEquals(List.of("charlie.mp3", "alpha.mp3", "bravo.mp3"), names(list));
        library.setSortMode(1);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("alpha.mp3", "bravo.mp3", "charlie.mp3"), names(list));
        // A search keeps the files whose name holds the text, whatever its case, in the order chosen.
        library.search("HA");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("alpha.mp3", "charlie.mp3"), names(list));
        library.search("");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("alpha.mp3", "bravo.mp3", "charlie.mp3"), names(list));
        library.setSortMode(0);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("charlie.mp3", "alpha.mp3", "bravo.mp3"), names(list));
    }

    @Test
    public void withoutWriteSettingsAccessNothingIsSetAndTheSettingsScreenIsAsked() throws Exception {
        File song = Device.tone("song.mp3", 1);
        place(song);
        writeSettings(false);
        MainActivity main = launch();
        RecyclerView list = localLibrary(main).findViewById(R.id.recyclerView);

        // The alarm choice asks for the system's settings screen for this app and sets nothing.
        ringMenu(list, "song.mp3");
        chooseItem(2);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
        // Coming back without the access still sets nothing.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));

        // Asked again and granted, the choice is carried out when the screen returns.
        ringMenu(list, "song.mp3");
        chooseItem(2);
        settings = shadowOf(main).getNextStartedActivity();
        writeSettings(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aLongListShowsAScreenfulAndScrollsOnToTheLastFile() throws Exception {
        File first = Device.tone("track01.mp3", 1);
        List<File> files = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 30; i++) {
            File file = new File(Device.mediaDir(), String.format("track%02d.mp3", i));
            if (i > 1) Files.copy(first.toPath(), file.toPath());
            file.setLastModified(now - i * 1000L);
            files.add(file);
        }
        place(files.toArray(new File[0]));
        RecyclerView list = localLibrary(launch()).findViewById(R.id.recyclerView);

        // A phone's screen holds rows for part of the list, numbered from 1, newest first.
        layOut(list, 1920);
        List<String> shown = texts(list, R.id.tv_name);
        assertTrue(shown.size() < 30);
        assertEquals("track01.mp3", shown.get(0));
        assertEquals("1", texts(list, R.id.tv_count).get(0));
        // Scrolled to the end, the last rows show the oldest file as number 30.
        list.scrollToPosition(29);
        layOut(list, 1920);
        shown = texts(list, R.id.tv_name);
        assertEquals("track30.mp3", shown.get(shown.size() - 1));
        List<String> numbers = texts(list, R.id.tv_count);
        assertEquals("30", numbers.get(numbers.size() - 1));
    }

    // --- helpers ---

    /** Opens the row's menu and taps "Set as ringtone". */
    private static void ringMenu(RecyclerView list, String name) {
        PickerTest.row(list, name).findViewById(R.id.ic_more).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.home_item_ring).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an entry of the list dialog on screen. */
    private static void chooseItem(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        ShadowLooper.idleMainLooper();
    }

    /** MediaStore as the device has it: its rows have an audio type, which RingtoneManager checks. */
    public static class AudioMediaProvider extends Device.MediaProvider {
        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }
    }

    /** The phone's contacts: id, name, photo, own ringtone and starred flag of each. */
    public static class ContactsProvider extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.STARRED});
            for (Object[] row : rows) {
                if (args == null || row[0].equals(args[0])) cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = 0;
            for (Object[] row : rows) {
                if (row[0].equals(args[0])) {
                    row[3] = values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
                    count++;
                }
            }
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** Two contacts, Bob (id 7) and Alice (id 8), neither with a ringtone of their own. */
    private static void contacts() {
        ContactsProvider.rows.clear();
        ContactsProvider.rows.add(new Object[]{"7", "Bob", null, null, 0});
        ContactsProvider.rows.add(new Object[]{"8", "Alice", null, null, 0});
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** A contact's own ringtone, read back from the contacts provider. */
    private static String ringtoneOf(String id) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?",
                new String[]{id}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE));
        }
    }

    /** Grants or takes back the "modify system settings" access that Settings.System.canWrite reports. */
    private static void writeSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        assertEquals(allowed, Settings.System.canWrite(app));
    }

    /** The first view of this type in the view or its children. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown in a view and its children. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        MainScreenTest.collectTexts(view, out);
        return out;
    }

    /** The first text of each row: the title, initial or name. */
    private static List<String> firstTexts(RecyclerView list) {
        layOut(list, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).get(0));
        return out;
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void place(File... audio) throws InterruptedException {
        Device.place(List.of(audio), List.of());
        Robolectric.setupContentProvider(AudioMediaProvider.class, MediaStore.AUTHORITY);
        // The library is one per process, so it is made to scan this test's media again.
        AudioLibrary.getInstance().notifyEmpty();
        ShadowLooper.idleMainLooper();
        Device.await(() -> AudioLibrary.getInstance().isLoaded() && !AudioLibrary.getInstance().isScanning());
    }

    static File inFolder(File file, String folder) {
        File dir = new File(Device.mediaDir().getParentFile(), folder);
        dir.mkdirs();
        File moved = new File(dir, file.getName());
        assertTrue(file.renameTo(moved));
        return moved;
    }

    private static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Taps the Material tab; its first page is the local library, shown once it lists the files. */
    private static View localLibrary(MainActivity main) throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        Fragment material = main.getSupportFragmentManager().findFragmentByTag("tab1");
        MaterialAudioFragment page = null;
        for (Fragment f : material.getChildFragmentManager().getFragments()) {
            if (f instanceof MaterialAudioFragment) page = (MaterialAudioFragment) f;
        }
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        Device.await(() -> names(list).size() == AudioLibrary.getInstance().getVisibleCount()
                && !names(list).isEmpty());
        return page.getView();
    }

    /** The file names in the rows, top to bottom. */
    static List<String> names(RecyclerView list) {
        layOut(list, 4000);
        return texts(list, R.id.tv_name);
    }

    private static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** The texts of the views with this id in the rows laid out, top to bottom. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
