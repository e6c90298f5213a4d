/*
 * Checks the App's start-up and its reaction to MediaStore changes under Robolectric. The first
 * test reads the channel and screen size and registers the process-lifecycle provider by hand. It
 * checks that the first started activity becomes the foreground one, then feeds two exceptions to
 * the default crash handler and reads the log file. The second test registers a stub MediaStore
 * provider holding one row, then fires insert and delete notifications at the app's observer and
 * reads the AudioLibrary's group 0.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.audio2.AudioLibrary;
import app.media.FileUtils;
import app.model.AudioFile;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    /** The device's media index, holding one audio row. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The one row's id; the test builds the notified row URI from it.
         */
        static final long ID = 42;
        /**
         * Static so the test can set the file path before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            // A row is returned when the URI ends in the id or the sole selection argument equals
            // the path. Any other query gets an empty cursor with the same two columns.
            boolean byId = uri.getLastPathSegment().equals(String.valueOf(ID));
            boolean byPath = args != null && args.length == 1 && args[0].equals(path);
            if (byId || byPath) cursor.addRow(new Object[]{ID, path});
            return cursor;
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

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void startUpRunsAndTheCrashHandlerKeepsTheLastTrace() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.instance);
        assertEquals("googleplay", app.getChannel());
        assertTrue(app.isGooglePlay());
        // Both screen dimensions must be positive once start-up has run.
        assertTrue(app.screenWidth > 0 && app.screenHeight > 0);

        // Android creates the manifest's providers at process start; Robolectric only on demand.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.solvavan.supersound.lifecycle-process");
        // The first started screen brings the process to the foreground (hot-splash slot).
        try (ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup()) {
            // setup() takes the activity through create, start and resume, which moves the process
            // lifecycle to at least STARTED.
            assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
            assertSame(screen.get(), app.getForegroundActivity());
        }

        // The handler read here is whatever App installed at start-up.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(),
                new IllegalStateException("first", new RuntimeException("its cause")));
        String log = new String(Files.readAllBytes(FileUtils.getLogFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: first") && log.contains("its cause"));

        // After a second crash the log holds only the new trace, so each crash replaces the file
        // rather than adding to it.
        handler.uncaughtException(Thread.currentThread(), new ArithmeticException("second"));
        log = new String(Files.readAllBytes(FileUtils.getLogFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("second"));
        assertTrue("only the latest crash is kept", !log.contains("first"));
    }

    @Test
    public void mediaStoreChangesReachTheAudioLibrary() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File song = new File(app.getFilesDir(), "music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[64]);
        MediaProvider.path = song.getAbsolutePath();
        // Registered under the MediaStore authority, so the library's queries by id or path reach
        // the stub.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Collection<ContentObserver> observers = shadowOf(app.getContentResolver()).getContentObservers(audio);
        // The app must have registered exactly one observer on the external audio URI.
        assertEquals(1, observers.size());
        ContentObserver observer = observers.iterator().next();
        Uri row = ContentUris.withAppendedId(audio, MediaProvider.ID);

        // Flag 4 is ContentResolver.NOTIFY_INSERT; the library looks the row up by id and adds the
        // file.
        observer.onChange(false, List.of(row), 4);   // insert
        ShadowLooper.idleMainLooper();
        AudioFile added = find(AudioLibrary.getInstance(), song.getAbsolutePath());
        assertNotNull("the inserted song is in the library", added);
        // The library keeps the id from the provider's row.
        assertEquals(MediaProvider.ID, added.getId());

        // Flag 16 is ContentResolver.NOTIFY_DELETE.
        observer.onChange(false, List.of(row), 16);  // delete
        ShadowLooper.idleMainLooper();
        assertEquals(null, find(AudioLibrary.getInstance(), song.getAbsolutePath()));
    }

    /** Looks in the library's "all audio" group. */
    private static AudioFile find(AudioLibrary library, String path) {
        // Returns null when no item in the group has exactly this path.
        for (AudioFile f : library.getFolder(0).getItems()) if (f.getPath().equals(path)) return f;
        return null;
    }
}
