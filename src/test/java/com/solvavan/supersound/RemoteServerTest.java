/*
 * Runs the app under Robolectric against a local AppServer whose data directory holds the settings
 * file, the request log (remote.log) and the uploads EventStore reads back. FreshStart prepares
 * each application start in a fixed order: start the server and point the three system properties
 * at it, drop the event client's static state, clear the preferences, and only then run
 * App.onCreate. Tests then launch through the manifest's launcher intent and poll with waitFor,
 * which drains the main looper between checks so that answers from background threads get applied.
 * Results are read from the server's side (the log and EventStore) and from the app's side
 * (preferences, dialogs, the local event table). tearDown stops the server, clears the properties
 * and the injected Firebase value, and deletes the data directory.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.room.RoomDatabase;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import analytics2.AnalyticsClient;
import app.audio2.AppUpdater;
import app.audio2.EventReporter;
import app.event.AnalyticsManager;
import app.media.PreferenceStore;
import appserver.AppServer;
import appserver.EventStore;
import v89.solvavan.supersound.R;

/**
 * The app against the app service stand-in (stubs/appserver): the remote settings at start-up,
 * the update check and the event upload, each with the server running and the app started from
 * the launcher; then the rules they rest on: a failed upload keeps the events, an answer under
 * another key takes the error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteServerTest.FreshStart.class)
public class RemoteServerTest {
    /**
     * Key that EventStore groups this app's uploads under in dataDir; both count and uploads are
     * read by it, so a different key would read as zero uploads.
     */
    private static final String APP_KEY = "ae_oversea";
    /**
     * System properties set to server.baseUrl() in startServer and cleared in tearDown, so all
     * three point at the one server of the current test.
     */
    private static final String[] SETTINGS = {"server.init", "server.events", "server.service"};

    /**
     * Static because FreshStart, which the runner builds itself, fills them in before any test
     * body runs; each test's application start replaces them with a new server and directory.
     */
    private static AppServer server;
    private static File dataDir;

    /**
     * A process start with the server running and the settings pointing at it. A new process has
     * none of the event client's singletons, which the JVM keeps from the tests before, so they are
     * let go first; the preferences that PreferenceStore kept from them are emptied, as on a fresh
     * install.
     */
    public static class FreshStart extends App {
        @Override
        public void onCreate() {
            try {
                // The server has to be running before super.onCreate, so that the properties
                // already name a live address when the app's own start runs.
                startServer();
                forgetEventClient();
                // commit rather than apply, so the preferences are empty on disk before the app
                // starts writing to them.
                preferences().edit().clear().commit();
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so setup failures are wrapped and fail
                // the test at start-up.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    /** A build for a channel other than Google Play: the splash can show, updates come as a file. */
    public static class WebsiteStart extends FreshStart {
        @Override
        public String getChannel() {
            return "website";
        }
    }

    private static void startServer() throws IOException {
        // A new temporary directory per start keeps one test's settings, log and uploads out of
        // the next test.
        dataDir = Files.createTempDirectory("appserver").toFile();
        // Version 1 is written before the server starts, so its first answer already has settings;
        // the update test overwrites this later with writeSettings(2).
        writeSettings(1);
        server = AppServer.start(0, dataDir);
        for (String name : SETTINGS) {
            // The port is not fixed here, so each property gets whatever address baseUrl() reports
            // after the start.
            System.setProperty(name, server.baseUrl());
        }
    }

    private static void forgetEventClient() throws Exception {
        // Nulling the private static instance makes the next use build a new client, as in a new
        // process.
        field(AnalyticsClient.class, "instance").set(null, null);
        Field db = field(Class.forName("com.welnedor.analytics.superlabanalytics.AnalyticsDatabase"), "INSTANCE");
        RoomDatabase old = (RoomDatabase) db.get(null);
        // The database is null if no client opened it yet; otherwise it is closed before being
        // dropped, so no connection to the old file stays open.
        if (old != null) {
            old.close();
            db.set(null, null);
        }
        ((List<?>) field(AnalyticsManager.class, "listeners").get(AnalyticsManager.getInstance())).clear();
    }

    /** The server's settings file, with the given newest version. */
    private static void writeSettings(int versionCode) throws IOException {
        // versionCode feeds three values: with 2 the version code is 2, the name is "2.0" and the
        // download URL ends in "/download/supersound-2.apk"; the update test expects {base} back
        // as server.baseUrl().
        String text = String.join("\n",
                "config.is_ks_available = false",
                "config.gp_adv_order = [3, 1, 2]",
                "config.mainland_adv_order = [2, 3]",
                "config.show_new_product = 0.25",
                "config.show_ringtone = true",
                "version.version_code = " + versionCode,
                "version.version_name = \"" + versionCode + ".0\"",
                "version.min_version_code = 1",
                "version.download_url = \"{base}/download/supersound-" + versionCode + ".apk\"",
                "version.memo = \"memo\"",
                "version.memo_i18n.en = \"Faster saving.\"") + "\n";
        // Rewriting the file while the server runs replaces what later answers carry.
        Files.write(new File(dataDir, "remote-settings.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws IOException {
        // The server is stopped first, before its data directory is deleted.
        server.stop();
        for (String name : SETTINGS) {
            System.clearProperty(name);
        }
        // The Firebase instance outlives the test, so the injected upgrade-dialog value is
        // removed; otherwise a later test would allow the dialog without asking.
        firebaseValues().remove("cfg_upgrade_dialog");
        try (Stream<java.nio.file.Path> files = Files.walk(dataDir.toPath())) {
            // Reverse order lists the entries inside a directory before the directory itself, so
            // each directory is already empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    // ---- the jobs ----

    @Test
    @Config(application = WebsiteStart.class)
    public void startUpStoresTheServersSettings() throws Exception {
        MainActivity main = launch();
        SharedPreferences prefs = preferences();
        // Waits on gp_ad_sort alone: the settings' [3, 1, 2] is expected to come back as "3,1,2";
        // the asserts that follow assume the rest of the same answer was stored by then.
        waitFor(() -> "3,1,2".equals(prefs.getString("gp_ad_sort", null)));

        assertEquals("2,3", prefs.getString("mainland_ad_sort", null));
        assertEquals(2, prefs.getInt("ad_conf_i", -1));
        assertEquals(0.25f, prefs.getFloat("show_new_pp", -1), 0f);
        assertTrue(App.instance.shouldShowSplash());
        // The log records each request as method, path and status, so this line shows the start-up
        // request reached the server and got 200.
        assertTrue(serverLog().contains("GET /v1.0/init/android/" + main.getPackageName() + " 200"));
    }

    @Test
    @Config(application = WebsiteStart.class)
    public void aNewerVersionShowsTheUpdateDialogAndAcceptingDownloadsTheFile() throws Exception {
        allowUpdateDialog();
        // Writing version 2 before the launch makes the server's first answer already carry a
        // version newer than the installed one.
        writeSettings(2);
        MainActivity main = launch();
        waitFor(() -> updateDialog() != null);

        AlertDialog dialog = updateDialog();
        assertEquals("New version 2.0", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The message comes from memo_i18n.en ("Faster saving.") and not from the plain memo
        // field.
        assertEquals("Faster saving.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = null;
        // The request id is not known, so ids 0 to 2 are tried until one returns a request.
        for (long id = 0; request == null && id < 3; id++) {
            request = shadow.getRequest(id);
        }
        assertEquals(server.baseUrl() + "/download/supersound-2.apk", shadowOf(request).getUri().toString());
        // The file is named after the version name, so "2.0" gives 2.0.apk.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/2.0.apk"));
        assertNull("no fallback to the browser", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSameVersionShowsNoDialogAndTheManualCheckSaysSo() throws Exception {
        allowUpdateDialog();
        MainActivity main = launch();
        // start-up settings, the launch's check, then the manual one
        new AppUpdater().checkUpdateFully(main, true);
        waitFor(() -> main.getString(R.string.is_latest_version).equals(ShadowToast.getTextOfLatestToast())
                && count(serverLog(), "GET /v1.0/init/") >= 3);
        // Lets any late answer reach the main thread, so a dialog shown late would still be caught
        // by the assert below.
        settle();

        assertNull(updateDialog());
    }

    @Test
    public void loggedEventsReachTheServerAtTheNextStartAndLeaveTheTable() throws Exception {
        // Choosing a language logs normal_home_setting; the event is stored locally but not yet
        // sent.
        chooseTheLanguageItHas(launch());
        waitFor(() -> storedEventNames().contains("normal_home_setting"));
        startEventClientAgain();

        // The table empty and at least one upload at the server together mean the events were sent
        // and then deleted; 15 seconds allows for the client's delay and the network round trip.
        waitFor(() -> storedEventNames().isEmpty() && EventStore.count(dataDir, APP_KEY) > 0, 15000);
        Map<String, Object> upload = EventStore.uploads(dataDir, APP_KEY).get(0);
        // Each upload holds an events list whose entries map the event name to its parameters.
        Map<?, ?> event = (Map<?, ?>) ((List<?>) upload.get("events")).get(0);
        Map<?, ?> params = (Map<?, ?>) event.get("normal_home_setting");
        assertEquals("en_en", params.get("set_language_label"));
        assertEquals("Android", ((Map<?, ?>) upload.get("metrics")).get("os"));
        // The uuid sent with the upload is expected to equal the "did" value the client keeps in
        // its own preferences.
        assertEquals(App.instance.getSharedPreferences("analytics", Context.MODE_PRIVATE).getString("did", null),
                upload.get("uuid"));
    }

    // ---- the rules ----

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        chooseTheLanguageItHas(launch());
        waitFor(() -> storedEventNames().contains("normal_home_setting"));
        // With the server stopped before the client starts again, its upload attempt has to fail.
        server.stop();
        startEventClientAgain();
        SharedPreferences analytics = App.instance.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        // last_upload_ts is set by the attempt itself, so it marks that the failed upload ran.
        waitFor(() -> analytics.getLong("last_upload_ts", 0) > 0, 15000);
        settle();

        assertTrue(storedEventNames().contains("normal_home_setting"));
        try (SQLiteDatabase db = eventTable();
             Cursor c = db.rawQuery("SELECT count(*) FROM event WHERE request_id IS NULL", null)) {
            c.moveToFirst();
            assertEquals("each kept event keeps the id it was sent under", 0, c.getInt(0));
        }
        // EventStore reads the data directory directly, so it still works with the server stopped;
        // zero means nothing arrived.
        assertEquals(0, EventStore.count(dataDir, APP_KEY));
    }

    @Test
    public void anAnswerUnderAnotherKeyTakesTheErrorPath() throws Exception {
        launch();
        SharedPreferences prefs = preferences();
        waitFor(() -> "3,1,2".equals(prefs.getString("gp_ad_sort", null)));
        // A marker value: if the next answer were applied, it would overwrite this with "3,1,2".
        PreferenceStore.getInstance().setGpAdSort("unchanged");
        // From now on the server answers under a different key and IV, which the app cannot read.
        Files.write(new File(dataDir, "keystore.txt").toPath(),
                "key=another key\niv=0123456789abcdef\n".getBytes(StandardCharsets.UTF_8));

        AppUpdater.fetchRemoteConfig();
        // Three init requests are the launch's settings, the launch's update check and this fetch,
        // so the third shows the answer was sent before the marker is checked.
        waitFor(() -> count(serverLog(), "GET /v1.0/init/") >= 3);
        settle();

        assertEquals("unchanged", prefs.getString("gp_ad_sort", null));
    }

    // ---- helpers ----

    private static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the manifest's launcher entry, and asSubclass fails if
        // that class is not a MainActivity.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the looper is drained
        // afterwards so work posted during start-up runs.
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The event client's start in the app's next process: a new process has neither the client nor
     * its open database, and its start adds the client's listener (logOverseaInit) and starts it
     * (logAppStart). Its upload runs after the client's delay, which Robolectric's clock passes at once.
     */
    private static void startEventClientAgain() throws Exception {
        forgetEventClient();
        // The listener is added before logAppStart, so the start event reaches it.
        EventReporter.getInstance().logOverseaInit(App.instance);
        EventReporter.getInstance().logAppStart(App.instance);
    }

    /** Settings tab, Language, and the language it has: an event the client stores within its delay. */
    private static void chooseTheLanguageItHas(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Tab 3 is the Settings tab, the same index SettingsTest uses.
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings_language).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is picked; the upload test expects its label to come back as "en_en".
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    /** cfg_upgrade_dialog as the maker's Firebase console gives it (no limit, no gap), which the Remote Config stand-in can't fetch. */
    private static void allowUpdateDialog() throws Exception {
        // Written straight into the instance's defaults map; tearDown removes it again.
        firebaseValues().put("cfg_upgrade_dialog", "-1,0");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> firebaseValues() {
        try {
            // Reads a private field; a missing field becomes an AssertionError so the test fails
            // at that point.
            return (Map<String, String>) field(FirebaseRemoteConfig.class, "defaults").get(FirebaseRemoteConfig.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView title = d.findViewById(R.id.alertTitle);
                // Only a showing alert whose title starts with "New version" counts, so the
                // language list and other dialogs are skipped; null means no update dialog is
                // shown, which tests use both to wait and to assert absence.
                if (title != null && title.getText().toString().startsWith("New version")) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** The names of the events in the app's local event table. */
    private static List<String> storedEventNames() {
        List<String> names = new ArrayList<>();
        // Opens the database anew on each call, so every poll sees the client's latest writes.
        try (SQLiteDatabase db = eventTable(); Cursor c = db.rawQuery("SELECT name FROM event", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            // the table is made with the client's first write
        }
        // Before the first write the open or query throws and an empty list comes back, which
        // keeps waitFor polling instead of failing.
        return names;
    }

    /** The preferences that PreferenceStore keeps (the "ssound_np" of the first start in this JVM). */
    private static SharedPreferences preferences() {
        try {
            // Reads PreferenceStore's private prefs field, the same object the app writes to.
            return (SharedPreferences) field(PreferenceStore.class, "prefs").get(PreferenceStore.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static SQLiteDatabase eventTable() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("analytics");
        // Each call opens a new connection that the caller has to close; a missing file throws
        // instead of being created.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static String serverLog() {
        try {
            File log = new File(dataDir, "remote.log");
            // Before the server logs anything the file is absent and "" is returned, so count
            // gives 0.
            return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts one character past each match, so overlapping matches count: "aaa"
        // holds "aa" twice.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A test-only condition whose check may throw checked exceptions such as IOException.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // 8 seconds is the default; the upload tests pass 15 seconds.
        waitFor(check, 8000);
    }

    private static void waitFor(Check check, long millis) throws Exception {
        // The deadline is wall-clock time, since server threads run on the real clock and not on
        // Robolectric's.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Draining first lets results posted by background threads be applied before each
            // check.
            ShadowLooper.idleMainLooper();
            if (check.ok()) {
                return;
            }
            // The check runs at least once, even when the deadline has already passed.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives server and client threads time to make progress between polls.
            Thread.sleep(50);
        }
    }

    /** Lets answers already on their way reach the main thread. */
    private static void settle() throws InterruptedException {
        // Ten rounds of draining the looper and sleeping 50 ms take about half a second in all.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
