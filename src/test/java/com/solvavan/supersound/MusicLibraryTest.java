/*
 * One CatalogServer is started for the whole class on a temporary data directory. Before each test
 * its base URL goes into the system property server.music, and after each test the property is
 * cleared and every screen the test opened is torn down. The job tests drive the real screens
 * through shared step helpers: openMusicPage, openPreview, open and currentList. The rule tests
 * instead call TrackListLoader, CacheManager and DownloadManager2 directly. Durations are checked
 * against the served files themselves, and the database is read on the app's worker thread through
 * stored. Because "job" sorts before "rule", all screen tests run before the rule tests.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welnedor.musiclib.ui.MusicHomeFragment;
import com.welnedor.musiclib.ui.MusicListActivity;
import com.welnedor.musiclib.ui.MusicPreviewActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core2.AppCore;
import app.download.EventBus;
import app.download.db.TaskDao;
import app.media.MediaUtils;
import app.model.DownloadTask;
import app.model.MusicCategory;
import app.model.MusicItem;
import app.model.MusicLabel;
import app.music.CacheManager;
import app.music.DownloadManager2;
import app.music.TrackListLoader;
import catalogserver.CatalogServer;
import v89.solvavan.supersound.R;

/**
 * The online music page of the Material tab against the music service stand-in
 * (stubs/catalogserver), which the setting server.music names: labels, categories and paged
 * tracks, preview, download, use, and the page without the service. Then the rules they rest on:
 * the response cache, the end of paging, and a download's resume and restore. The tests run in
 * name order, so the start without the service comes first, while the process holds no lists yet
 * (the music lists are process-wide, like the app's).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = MusicLibraryTest.StreamingPlayer.class)
public class MusicLibraryTest {

    /** MediaPlayer reading an http source from its server, with the length ffprobe finds in it. */
    @Implements(MediaPlayer.class)
    public static class StreamingPlayer extends ShadowMediaPlayer {
        /**
         * Robolectric's ShadowMediaPlayer has no real decoder, so each source is given a MediaInfo
         * with its measured length and no preparation delay before the normal setDataSource runs.
         */
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            int duration;
            if (path.startsWith("http:")) {
                // An http source is fetched whole into a temporary file so its length can be
                // measured like a local path; the copy is deleted right after.
                File copy = File.createTempFile("stream", ".mp3");
                try (InputStream in = new URL(path).openStream()) {
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                duration = (int) Device.durationMs(copy.getPath());
                copy.delete();
            } else {
                duration = (int) Device.durationMs(path);
            }
            // The media info is registered under the same DataSource the superclass builds from
            // this path, so it must be added before super.setDataSource.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
            super.setDataSource(path);
        }
    }

    /**
     * Both static fields are shared by every test of the class and live from startServer to
     * stopServer.
     */
    private static File dataDir;
    private static CatalogServer server;
    /**
     * Controllers of the screens each test opened, in opening order, so closeScreens can shut them
     * down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        dataDir = Files.createTempDirectory("catalog").toFile();
        // Port 0 lets the system choose a free port; baseUrl then carries whichever port was
        // bound.
        server = CatalogServer.start(0, dataDir);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
            // Files.walk lists a directory before its contents, so the reversed order deletes
            // files before the directories that hold them.
            files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    @Before
    public void pointTheAppAtTheServer() {
        // Set before any screen is built, so the app reads this server's URL when it starts.
        System.setProperty("server.music", server.baseUrl());
    }

    @After
    public void closeScreens() {
        System.clearProperty("server.music");
        // Walks backwards so screens opened later, which sit on top, are paused, stopped and
        // destroyed first.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // Runs the callbacks the teardown posted, so none of them leaks into the next test.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void job1_labelsCategoriesAndPagedTracksShow() throws Exception {
        MusicHomeFragment home = openMusicPage();
        RecyclerView labels = home.getView().findViewById(R.id.labelGroup);
        // The labels load asynchronously; waiting for the last one, Epic, means the whole list has
        // arrived.
        Device.await(() -> PickerTest.row(labels, "Epic") != null);
        assertEquals(List.of("Calm", "Happy", "Epic"), texts(labels, R.id.tv_name));

        TabLayout tabs = home.getView().findViewById(R.id.music_tabs);
        Device.await(() -> tabs.getTabCount() == 4);
        // Downloaded comes first, ahead of the three categories the server returns.
        assertEquals(List.of("Downloaded", "Piano", "Guitar", "Beats"), titles(tabs));

        // The first category's page, over every label: laying its 20 rows out reaches the end of the
        // first page, which loads the second (3 more).
        RecyclerView tracks = currentList(home.getView().findViewById(R.id.viewPager));
        Device.await(() -> PickerTest.rows(tracks, "First Light") == 1);
        // 20 rows from page one plus 3 from page two gives 23, so the last track sits at index 22.
        assertEquals(23, tracks.getAdapter().getItemCount());
        List<String> names = texts(tracks, R.id.music_name);
        assertEquals("Morning Piano", names.get(0));
        assertEquals("First Light", names.get(22));
        assertEquals(shownDuration("blue-hour"), durationText(tracks, "Blue Hour"));
        assertEquals(shownDuration("slow-river"), durationText(tracks, "Slow River"));

        // A label opens its list screen, a tab per category with that label's tracks.
        PickerTest.clickRow(labels, "Calm");
        // The label tap starts the list screen from the fragment's host activity, so that activity
        // is asked for the next started intent.
        MusicListActivity list = open(home.getActivity());
        assertEquals("Calm", list.getTitle().toString());
        TabLayout listTabs = list.findViewById(R.id.music_tabs);
        Device.await(() -> listTabs.getTabCount() == 3);
        assertEquals(List.of("Piano", "Guitar", "Beats"), titles(listTabs));
        RecyclerView calm = currentList(list.findViewById(R.id.viewPager));
        Device.await(() -> PickerTest.rows(calm, "Blue Hour") == 1);
        assertEquals(List.of("Morning Piano", "Quiet Lake", "Soft Rain", "Slow River", "Evening Glow",
                "Far Shores", "Still Night", "Snowfall", "Blue Hour"), texts(calm, R.id.music_name));
        assertEquals(shownDuration("quiet-lake"), durationText(calm, "Quiet Lake"));
    }

    @Test
    public void job2_tappingATrackPlaysItFromTheServer() throws Exception {
        MusicPreviewActivity preview = openPreview("Quiet Lake");
        assertEquals("Quiet Lake", preview.getTitle().toString());
        ImageView play = preview.findViewById(R.id.ic_play);
        // The play icon turning into the pause drawable is the sign that playback has begun.
        Device.await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_video_pause);
        // The request log shows the preview fetched the track's file from this server.
        assertTrue(server.requests().toString(), server.requests().contains("/files/quiet-lake.mp3"));
        // Half a second on, the time and the seek bar have moved on through the track's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView time = preview.findViewById(R.id.tv_time);
        // Less than a second has passed, so the elapsed part still reads 00:00, and the total uses
        // the same mm:ss format as the rows.
        assertEquals("00:00/" + shownDuration("quiet-lake"), time.getText().toString());
        SeekBar seek = preview.findViewById(R.id.seekBar);
        // The seek bar's maximum is the track's length in milliseconds, as measured from the
        // served file.
        assertEquals(Device.durationMs(new File(dataDir, "files/quiet-lake.mp3").getPath()), seek.getMax());
        assertTrue(seek.getProgress() > 0);
    }

    @Test
    public void job3_downloadWritesTheServersFileOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MusicPreviewActivity preview = openPreview("Soft Rain");
        preview.findViewById(R.id.ic_download).performClick();
        // The download tap shows a dialog; its message is compared against the app's string
        // resource.
        Device.await(() -> prompt() != null);
        assertEquals(app.getString(R.string.download_prompt_msg), prompt());

        File served = new File(dataDir, "files/soft-rain.mp3");
        File file = new File(AppCore.getInstance().getStorageDir(app), "Soft Rain.mp3");
        // The stored file must match the served one byte for byte, and it must have the same
        // measured length.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(Device.durationMs(served.getPath()), Device.durationMs(file.getPath()));

        // The finished task is in the database, where the next start reads it from.
        Device.await(() -> stored(103) != null && stored(103).getStatus() == 4);
        assertEquals(file.getAbsolutePath(), stored(103).getPath());

        // The page now offers the track for use instead of another download.
        Device.await(() -> preview.findViewById(R.id.tv_use).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.ic_download).getVisibility());
        // Reopening the same track through the whole path must still offer use and hide download.
        MusicPreviewActivity again = openPreview("Soft Rain");
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_use).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ic_download).getVisibility());
        // The prefix match counts download requests for this file, and only one was sent although
        // the track's page was opened twice.
        assertEquals(1, count("/files/soft-rain.mp3?appcode=ae_oversea&type=download"));
    }

    @Test
    public void job4_aDownloadedTrackGoesToTheEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MusicPreviewActivity preview = openPreview("Evening Glow");
        preview.findViewById(R.id.ic_download).performClick();
        Device.await(() -> preview.findViewById(R.id.tv_use).getVisibility() == View.VISIBLE);
        File file = new File(AppCore.getInstance().getStorageDir(app), "Evening Glow.mp3");

        // Tapping use opens a menu dialog; choosing the edit entry must start EditActivity with
        // the downloaded file's path.
        preview.findViewById(R.id.tv_use).performClick();
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        PickerTest.clickRow(menu.findViewById(R.id.recyclerView), app.getString(R.string.edit_audio));
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), editor.getStringExtra("path"));
        // The editor receives a file of the same length as the served one.
        assertEquals(Device.durationMs(new File(dataDir, "files/evening-glow.mp3").getPath()),
                Device.durationMs(editor.getStringExtra("path")));
    }

    /** Job 5, run first: the page with the service stopped, then a later start with it back. */
    @Test
    public void job0_withoutTheServiceThePageStaysEmptyAndALaterStartLoads() throws Exception {
        // Starts a server only to claim a free port and then stops it, so the URL set below
        // refuses connections; the same port is bound again later.
        CatalogServer gone = CatalogServer.start(0, dataDir);
        int port = gone.http.getAddress().getPort();
        gone.stop();
        System.setProperty("server.music", gone.baseUrl());

        MusicHomeFragment home = openMusicPage();
        View loading = home.getView().findViewById(R.id.loadingGroup);
        // Waits until the loading view is GONE, so the assertions below see the page after its
        // failed loads.
        Device.await(() -> loading.getVisibility() == View.GONE);
        RecyclerView labels = home.getView().findViewById(R.id.labelGroup);
        assertEquals(0, labels.getAdapter().getItemCount());
        TabLayout tabs = home.getView().findViewById(R.id.music_tabs);
        Device.await(() -> tabs.getTabCount() == 1);
        // Without the service only the Downloaded tab is built.
        assertEquals(List.of("Downloaded"), titles(tabs));
        // The empty-page text is checked only when nothing is downloaded, because downloads
        // already held in the process would fill the list.
        if (DownloadManager2.getInstance().getDownloadedCount() == 0) {
            List<String> shown = new ArrayList<>();
            MainScreenTest.collectTexts(home.getView(), shown);
            assertTrue(shown.toString(), shown.contains("No music here yet"));
        }

        // The service is back: the next start of the page loads.
        CatalogServer back = CatalogServer.start(port, dataDir);
        try {
            MusicHomeFragment again = openMusicPage();
            RecyclerView labelsAgain = again.getView().findViewById(R.id.labelGroup);
            Device.await(() -> PickerTest.row(labelsAgain, "Epic") != null);
            TabLayout tabsAgain = again.getView().findViewById(R.id.music_tabs);
            Device.await(() -> tabsAgain.getTabCount() == 4);
        } finally {
            // Stopped in finally, so the port is released even when an await fails.
            back.stop();
        }
    }

    @Test
    public void rule_responsesAreCachedSoTheNextStartNeedsNoRequest() throws Exception {
        CatalogServer own = CatalogServer.start(0, dataDir);
        System.setProperty("server.music", own.baseUrl());
        // The labels URL is built the way the app builds it, ending in the current locale's
        // language code, so the cache can be looked up by that key.
        String labelsUrl = own.baseUrl() + "/v1.0/music/labels/ae_oversea/" + MediaUtils.getCurrentLocale().getLanguage();
        try {
            RecyclerView labels = openMusicPage().getView().findViewById(R.id.labelGroup);
            Device.await(() -> PickerTest.row(labels, "Epic") != null);
            // Waits until the response is in the cache before the server is stopped below.
            Device.await(() -> CacheManager.getInstance().getCached(labelsUrl, 60000) != null);
        } finally {
            own.stop();
        }
        // The first start sent exactly one labels request.
        assertEquals(1, own.requests().stream().filter(r -> r.startsWith("/v1.0/music/labels/")).count());

        // With the service gone, the next start shows the labels and categories from the cache.
        View page = openMusicPage().getView();
        RecyclerView labels = page.findViewById(R.id.labelGroup);
        Device.await(() -> PickerTest.row(labels, "Epic") != null);
        assertEquals(List.of("Calm", "Happy", "Epic"), texts(labels, R.id.tv_name));
        TabLayout tabs = page.findViewById(R.id.music_tabs);
        Device.await(() -> tabs.getTabCount() == 4);
        assertEquals(List.of("Downloaded", "Piano", "Guitar", "Beats"), titles(tabs));
    }

    @Test
    public void rule_pagingStopsAtTheLastTrack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Initialises AppCore directly with the server's URL, without any screen, so the loader
        // can be driven on its own.
        AppCore.getInstance().init(app, server.baseUrl(), "ae_oversea", "device", Locale.US);
        TrackListLoader loader = new TrackListLoader(new MusicLabel(null, "all", -1),
                new MusicCategory("piano", "Piano", 1));
        loader.reload();
        Device.await(() -> loader.getCount() == 20);
        // Asking for index 19, the last row of page one, makes the loader fetch page two; the
        // count then goes from 20 to 23.
        loader.getTrack(19);
        Device.await(() -> loader.getCount() == 23);
        // Index 22 is the last of the 23 tracks; if the loader did not know it had reached the
        // end, this would ask for page three.
        loader.getTrack(22);
        // Ten rounds of 20 ms, each followed by running the main looper, give any further request
        // time to go out and come back.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(23, loader.getCount());
        assertEquals("First Light", loader.getTrack(22).getName());
        // No request for a third page reached the server.
        assertEquals(0, server.requests().stream().filter(r -> r.contains("page_num=3")).count());
    }

    @Test
    public void rule_aPageThatFailedIsAskedForAgain() throws Exception {
        CatalogServer own = CatalogServer.start(0, dataDir);
        int port = own.http.getAddress().getPort();
        AppCore.getInstance().init(RuntimeEnvironment.getApplication(), own.baseUrl(), "ae_oversea", "device", Locale.US);
        TrackListLoader loader = new TrackListLoader(new MusicLabel(null, "all", -1),
                new MusicCategory("piano", "Piano", 1));
        loader.reload();
        Device.await(() -> loader.getCount() == 20);
        // The server stops after page one, so the request for page two triggered below fails.
        own.stop();
        loader.getTrack(19);
        // About a second of sleeps and looper runs lets that failed request finish before the
        // service comes back.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Bound to the same port, so the loader's stored URL reaches the new server.
        CatalogServer back = CatalogServer.start(port, dataDir);
        try {
            // Asking for index 19 again, while polling, makes the loader request page two a second
            // time, and this time it arrives.
            Device.await(() -> loader.getTrack(19) != null && loader.getCount() == 23);
        } finally {
            back.stop();
        }
        // The retried request was for page two only; no page three was asked for.
        assertEquals(0, back.requests().stream().filter(r -> r.contains("page_num=3")).count());
    }

    @Test
    public void rule_anInterruptedDownloadResumesAndAFinishedOneIsRestored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppCore core = AppCore.getInstance();
        core.init(app, server.baseUrl(), "ae_oversea", "device", Locale.US);
        DownloadManager2 manager = DownloadManager2.getInstance();
        File dir = core.getStorageDir(app);
        // Waits until the storage directory exists before writing the partial file into it.
        Device.await(dir::isDirectory);

        // The first 5000 bytes came before the break: the rest is asked for from there.
        File served = new File(dataDir, "files/war-drums.mp3");
        byte[] bytes = Files.readAllBytes(served.toPath());
        // The partial file's name carries the id 302 that the task below uses, so the manager
        // treats those 5000 bytes as the part already received.
        Files.write(new File(dir, "tem_302.tmp").toPath(), Arrays.copyOf(bytes, 5000));
        String url = server.baseUrl() + "/files/war-drums.mp3";
        manager.addTask(new MusicItem(url, bytes.length, 302, "War Drums", 2000, 1));
        Device.await(() -> manager.getStatus(302) == 4);
        File file = new File(dir, "War Drums.mp3");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertTrue(server.requests().toString(),
                server.requests().contains("/files/war-drums.mp3?appcode=ae_oversea&type=download range=bytes=5000-"));
        Device.await(() -> stored(302) != null && stored(302).getStatus() == 4);

        // A new process's download manager reads the finished task back from the database.
        Constructor<DownloadManager2> make = DownloadManager2.class.getDeclaredConstructor();
        make.setAccessible(true);
        DownloadManager2 restarted = make.newInstance();
        restarted.start(app);
        Device.await(() -> restarted.getStatus(302) == 4);
        assertEquals(file.getAbsolutePath(), restarted.getDownloadedById(302).getPath());

        // A download that was running when its process ended starts again in the next one.
        int size = (int) new File(dataDir, "files/quiet-lake.mp3").length();
        // The row is written straight into the database on the worker thread, as stored reads it,
        // with no manager involved.
        DownloadTask running = new DownloadTask(303, "Lake Again", 0, size, 1000, 2, 1,
                server.baseUrl() + "/files/quiet-lake.mp3?appcode=ae_oversea&type=download");
        EventBus.workerHandler().post(() -> new TaskDao(new SoftReference<>(app)).insert(running));
        Device.await(() -> stored(303) != null);
        DownloadManager2 next = make.newInstance();
        next.start(app);
        Device.await(() -> next.getStatus(303) == 4);
        // The resumed download's file ends up the same size as the served file.
        assertEquals(size, new File(next.getDownloadedById(303).getPath()).length());
    }

    // ==================== Steps ====================

    /** Launches the app, taps the Material tab and its online music page. */
    private MusicHomeFragment openMusicPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent gives the activity the same intent a start from the launcher would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        Fragment material = main.getSupportFragmentManager().findFragmentByTag("tab1");
        ((TabLayout) material.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        for (Fragment page : material.getChildFragmentManager().getFragments()) {
            if (page instanceof MusicHomeFragment) return (MusicHomeFragment) page;
        }
        throw new AssertionError("no online music page");
    }

    /** From the music page: the label Calm's list, then a tap on the track. */
    private MusicPreviewActivity openPreview(String track) throws InterruptedException {
        MusicHomeFragment home = openMusicPage();
        RecyclerView labels = home.getView().findViewById(R.id.labelGroup);
        Device.await(() -> PickerTest.row(labels, "Calm") != null);
        PickerTest.clickRow(labels, "Calm");
        MusicListActivity list = open(home.getActivity());
        TabLayout tabs = list.findViewById(R.id.music_tabs);
        Device.await(() -> tabs.getTabCount() == 3);
        RecyclerView tracks = currentList(list.findViewById(R.id.viewPager));
        Device.await(() -> PickerTest.row(tracks, track) != null);
        PickerTest.clickRow(tracks, track);
        return open(list);
    }

    /** Opens the screen that the activity started, as the system would, and closes it after the test. */
    private <T extends Activity> T open(Activity from) {
        // The started intent is only recorded by Robolectric, so the next screen is built here
        // from that intent, as the system would build it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            // The controller is added to opened so closeScreens tears this screen down after the
            // test.
            ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
            opened.add(controller);
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The track list of the pager's current page. */
    private static RecyclerView currentList(ViewPager pager) throws InterruptedException {
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        // Polls until the pager has an adapter and the current page's fragment has a view, because
        // both appear asynchronously.
        Device.await(() -> {
            if (pager.getAdapter() == null) return false;
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            if (page.getView() == null) return false;
            list.set(page.getView().findViewById(R.id.recyclerView));
            return true;
        });
        return list.get();
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** The texts of one view of every row, in order. */
    private static List<String> texts(RecyclerView list, int id) {
        // The rows are the list's child views in order; a child without a view with this id is
        // skipped.
        PickerTest.row(list, "");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static String durationText(RecyclerView list, String name) {
        return ((TextView) PickerTest.row(list, name).findViewById(R.id.music_duration)).getText().toString();
    }

    /** The served file's length as the rows show it. */
    private static String shownDuration(String file) {
        return MediaUtils.formatDurationMmSs(Device.durationMs(new File(dataDir, "files/" + file + ".mp3").getPath()));
    }

    /** The message of the dialog on screen, or null. */
    private static String prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an AlertDialog that is showing and has a
        // message view.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static long count(String request) {
        // Counts by prefix, so a request with extra query parts or a range still counts.
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /** The task's row in the download database, read on the app's database thread between its writes. */
    private static DownloadTask stored(int id) {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<DownloadTask> found = new AtomicReference<>();
        CountDownLatch read = new CountDownLatch(1);
        // Reading on the app's worker thread keeps the read from overlapping the app's own
        // database writes; if several rows share the id, the last one wins.
        EventBus.workerHandler().post(() -> {
            for (DownloadTask task : new TaskDao(new SoftReference<>(app)).queryAll()) {
                if (task.getId() == id) found.set(task);
            }
            read.countDown();
        });
        try {
            // Fails the test if the worker thread does not run the read within 5 seconds.
            assertTrue("the database thread is not running", read.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return found.get();
    }
}
