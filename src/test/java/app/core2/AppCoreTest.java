/*
 * Drives AppCore and the process-wide DownloadManager2 singleton in one fixed order, because the
 * queue loads its saved tasks only once. The first test seeds the task database from a side
 * thread, calls init and checks which restored tasks count as downloaded. It then calls the
 * private download step, which serves a file from a loopback HttpServer and routes it through the
 * overlay listener. The last test covers CacheManager's asynchronous put and read.
 */
package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.download.db.TaskDao;
import app.model.DownloadTask;
import app.model.MusicItem;
import app.music.CacheManager;
import app.music.DownloadManager2;

/**
 * AppCore with the music download queue behind it: tasks restored from the "lml" database, a
 * download through FileDownloader from a local HTTP server, the overlay callbacks, hasFeature and
 * the response cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCoreTest {

    /**
     * Repeats idle-and-sleep for up to 10 s until the condition holds. The final idle runs work
     * posted just after the condition became true.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoresDownloadsThenDownloadsAnAcceptedItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppCore core = AppCore.getInstance();

        // A finished task from an earlier run whose file still exists, and one whose file is gone.
        File dir = core.getStorageDir(context);
        dir.mkdirs();
        File kept = new File(dir, "kept.mp3");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        // The inserts run on their own thread, and the join ensures both rows exist before init
        // restores the queue.
        Thread writer = new Thread(() -> {
            TaskDao dao = new TaskDao(new SoftReference<>(context));
            dao.insert(new DownloadTask(7, "kept", 3, 3, 61, 4, 1, kept.getAbsolutePath()));
            dao.insert(new DownloadTask(8, "gone", 3, 3, 61, 4, 1, new File(dir, "gone.mp3").getAbsolutePath()));
        });
        writer.start();
        writer.join();

        // Before init, nothing is known as downloaded, so this returns false.
        assertFalse(core.hasFeature(kept.getAbsolutePath()));
        core.init(context, "https://api.audio-service.example", "ae_oversea", "device", Locale.FRANCE);
        assertEquals("ae_oversea", core.getChannel());
        // The language is taken from the Locale passed to init: FRANCE gives "fr".
        assertEquals("fr", core.getLanguage());
        DownloadManager2 manager = DownloadManager2.getInstance();
        idleUntil(() -> manager.getDownloadedCount() > 0);

        // Only task 7 counts, because its file exists. Task 8's file is missing, so it reports
        // status 0 like an unknown id.
        assertEquals(1, manager.getDownloadedCount());
        assertEquals(4, manager.getStatus(7));
        assertEquals(0, manager.getStatus(8));

        AtomicReference<DownloadTask> page = new AtomicReference<>();
        // The listener stores whatever task selectPage delivers and returns true.
        AppCore.PageListener pages = task -> {
            page.set(task);
            return true;
        };
        core.addPage(pages);
        core.selectPage(7);
        assertEquals("kept", page.get().getTitle());
        core.removePage(pages);

        // AudioLibrary asks this before deleting a file: true once, for a downloaded track.
        assertTrue(core.hasFeature(kept.getAbsolutePath()));
        assertFalse(core.hasFeature(kept.getAbsolutePath()));
        assertEquals(0, manager.getDownloadedCount());

        // Called from here rather than as its own test, so it runs after the restore against the
        // same singleton.
        downloadsAnAcceptedItem();
    }

    /** Run after the restore, since the queue is a process-wide singleton that loads only once. */
    private void downloadsAnAcceptedItem() throws Exception {
        // The body is 50,000 bytes of i mod 256, so the saved file's length can be compared with
        // the served length.
        byte[] body = new byte[50000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        List<String> queries = new ArrayList<>();
        // Port 0 lets the OS pick a free loopback port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            // Records each request's query string so the parameters added by the downloader can be
            // checked.
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppCore core = AppCore.getInstance();
            // init is called again with Locale.US, but the queue does not reload, so the restore
            // is not repeated.
            core.init(context, "https://api.audio-service.example", "ae_oversea", "device", Locale.US);
            DownloadManager2 manager = DownloadManager2.getInstance();
            shadowOf(Looper.getMainLooper()).idle();

            List<DownloadTask> shown = new ArrayList<>();
            AppCore.OverlayListener overlay = new AppCore.OverlayListener() {
                @Override
                public void onOverlayShown(DownloadTask task) {
                    // Null tasks are ignored so that only real shown tasks are recorded.
                    if (task != null) {
                        shown.add(task);
                    }
                }

                @Override
                public boolean onOverlayIntercept(MusicItem item) {
                    // Acceptance rests on isFree. Below, the item built with last argument 0 is
                    // refused and the one built with 1 is accepted.
                    return item.isFree();
                }
            };
            core.addOverlay(overlay);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";

            // A paid item is refused by the overlay and never queued.
            core.tryShowOverlay(new MusicItem(url, body.length, 41, "Paid", 30, 0));
            // Status 0 shows the refused item never entered the queue.
            assertEquals(0, manager.getStatus(41));

            core.tryShowOverlay(new MusicItem(url, body.length, 42, "Free song", 30, 1));
            // Status 2 is already set before any looper idle, so queuing happens inside
            // tryShowOverlay. Status 4 after the wait matches the finished restored task.
            assertEquals(2, manager.getStatus(42));
            // The overlay is shown only after the download ends, so this wait also waits for the
            // file.
            idleUntil(() -> !shown.isEmpty());
            core.removeOverlay(overlay);

            assertEquals(4, manager.getStatus(42));
            DownloadTask task = shown.get(0);
            assertEquals(42, task.getId());
            File file = new File(task.getPath());
            // The file is named after the item's title plus ".mp3", inside AppCore's storage
            // directory.
            assertEquals(new File(core.getStorageDir(context), "Free song.mp3"), file);
            assertEquals(body.length, file.length());
            // The channel given to init is sent as "appcode", together with "type=download".
            assertEquals("appcode=ae_oversea&type=download", queries.get(0));

            // The task travels as an Intent extra.
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(task, 0);
            // Rewinding to 0 makes readParcelable start at the written task.
            parcel.setDataPosition(0);
            DownloadTask copy = parcel.readParcelable(DownloadTask.class.getClassLoader());
            parcel.recycle();
            assertNotNull(copy);
            assertEquals(task.getPath(), copy.getPath());
            assertEquals(body.length, copy.getTotalSize());
            assertEquals(1, copy.getFreeState());
            // The song stays out of the device's shared music folder for the tests that follow.
            assertTrue(file.delete());
        } finally {
            // Stopped with no delay inside finally, so the server also stops when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void cachesResponses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheManager cache = CacheManager.getInstance();
        cache.init(context);
        // putAsync stores the value off the calling thread, so the next line polls getCached until
        // it appears.
        cache.putAsync("https://api.audio-service.example/v1.0/music/labels/ae_oversea/en", "[]");
        idleUntil(() -> cache.getCached("https://api.audio-service.example/v1.0/music/labels/ae_oversea/en", 60000) != null);
        assertEquals("[]", cache.getCached("https://api.audio-service.example/v1.0/music/labels/ae_oversea/en", 60000));
        // A key that was never stored gives null.
        assertEquals(null, cache.getCached("other", 60000));
    }
}
