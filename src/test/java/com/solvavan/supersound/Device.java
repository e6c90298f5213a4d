package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.media.PermissionHelper;
import v89.solvavan.supersound.R;

/**
 * The device the edit jobs run on: media files made with ffmpeg, listed by a MediaStore provider,
 * media metadata read from the files with ffprobe, and the taps a user makes from the Tools tab.
 */
public class Device {

    /** MediaMetadataRetriever answering from the file itself, through ffprobe. */
    @Implements(MediaMetadataRetriever.class)
    public static class FfprobeRetriever extends ShadowMediaMetadataRetriever {
        private Map<String, String> values = new HashMap<>();

        @Implementation
        @Override
        protected void setDataSource(String path) {
            values = probe(path);
            if (values.isEmpty()) throw new IllegalArgumentException("can't read " + path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION: return values.get("duration");
                case MediaMetadataRetriever.METADATA_KEY_BITRATE: return values.get("bit_rate");
                case MediaMetadataRetriever.METADATA_KEY_SAMPLERATE: return values.get("sample_rate");
                case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO: return values.get("audio");
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO: return values.get("video");
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return values.get("width");
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return values.get("height");
                default: return null;
            }
        }
    }

    /** The device's media index: the audio and video files the test placed. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> audio = new ArrayList<>();
        static final List<String> video = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "duration"});
            boolean isVideo = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
            List<String> paths = isVideo ? video : audio;
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                boolean wanted = args == null ? selection == null : List.of(args).contains(path);
                if (wanted) cursor.addRow(new Object[]{(isVideo ? 1000 : 1) + i, path, probe(path).get("duration")});
            }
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

    /** Runs ffmpeg with the arguments; the output file is the last one. */
    static File ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(log, 0, process.waitFor());
        return new File(args[args.length - 1]);
    }

    /** A stereo tone of the given length, in the format that the name's extension gives. */
    static File tone(String name, int seconds) throws Exception {
        File file = new File(mediaDir(), name);
        return ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "2",
                file.getAbsolutePath());
    }

    /** A small mp4 video with a tone as its sound. */
    static File video(String name, int seconds) throws Exception {
        File file = new File(mediaDir(), name);
        return ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", file.getAbsolutePath());
    }

    /**
     * As on a phone, the shared folders (Music, Movies, ...) sit in the external storage root;
     * FileProvider's cache of its roots would still name an earlier test's folders.
     */
    static void sharedFoldersInTheStorageRoot() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static File mediaDir() {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download");
        dir.mkdirs();
        return dir;
    }

    /** ffprobe's view of a file: duration (ms), bit_rate, sample_rate, channels, codec_name, audio, video. */
    static Map<String, String> probe(String path) {
        Map<String, String> values = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate:stream=codec_type,codec_name,sample_rate,channels,width,height",
                    "-of", "default=nw=1", path).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] kv = line.split("=", 2);
                if (kv.length != 2 || kv[1].equals("N/A")) continue;
                if (kv[0].equals("codec_type")) values.put(kv[1], "yes");
                else if (kv[0].equals("duration")) values.put("duration", String.valueOf(Math.round(Double.parseDouble(kv[1]) * 1000)));
                else values.putIfAbsent(kv[0], kv[1]);
            }
            process.waitFor();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return values;
    }

    /** Places the files in the MediaStore and grants the media permissions. */
    static void place(List<File> audio, List<File> video) {
        MediaProvider.audio.clear();
        MediaProvider.video.clear();
        for (File f : audio) MediaProvider.audio.add(f.getAbsolutePath());
        for (File f : video) MediaProvider.video.add(f.getAbsolutePath());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The media player plays any file (a second long); the tests check files, not sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getVideoAudioPermissions());
    }

    /** Opens the main screen, taps the tool and opens the picker it starts. */
    static Activity openTool(String tool) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PickerTest.clickRow(main.findViewById(R.id.recyclerView), tool);
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip instanceof AlertDialog && tip.isShowing()) {
            ((AlertDialog) tip).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent picker = shadowOf(main).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, picker).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Refreshes the picker's list (a rescan of the media) and waits until it shows each file once. */
    static RecyclerView refreshedList(Activity picker, String... names) throws InterruptedException {
        shadowOf(picker).clickMenuItem(R.id.action_refresh);
        // The rescan first empties the list, so rows shown before it are not taken for its result.
        ShadowLooper.idleMainLooper();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The rows must stay as they are for a while: a load still running must not add them again.
        for (int i = 0, steady = 0; i < 600 && steady < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            steady = showsAll(list, names) ? steady + 1 : 0;
        }
        assertTrue(showsAll(list, names));
        return list;
    }

    /** Each name shows in exactly one row: a doubled row fails the wait. */
    private static boolean showsAll(RecyclerView list, String... names) {
        for (String name : names) if (PickerTest.rows(list, name) != 1) return false;
        return true;
    }

    /** Marks rows as selected (the counter box of each row) and taps the next-step menu item. */
    static void selectAndGo(Activity picker, RecyclerView list, String... names) {
        for (String name : names) {
            PickerTest.row(list, name).findViewById(R.id.rl_p).performClick();
            ShadowLooper.idleMainLooper();
        }
        shadowOf(picker).clickMenuItem(R.id.action_join);
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the job to finish and returns the screen it opens. */
    static Intent awaitResult(Activity picker) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(picker).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("the job did not finish");
    }

    /** Opens the screen that the activity started, as the system would. */
    static <T extends Activity> T openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An item of the menu in the screen's own toolbar. */
    static android.view.MenuItem menuItem(Activity screen, int id) {
        return ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Runs the main looper until the condition holds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The files that the result screen shows. */
    static List<String> shown(Intent result) {
        assertEquals(ShareActivity.class.getName(), result.getComponent().getClassName());
        List<String> paths = result.getStringArrayListExtra("paths");
        for (String path : paths) assertTrue(path, new File(path).length() > 0);
        return paths;
    }

    /** The mean volume in dB, from ffmpeg's volumedetect. */
    static double meanVolume(String path) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-i", path, "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }

    static long durationMs(String path) {
        return Long.parseLong(probe(path).get("duration"));
    }
}
