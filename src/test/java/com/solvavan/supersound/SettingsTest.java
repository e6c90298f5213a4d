/*
 * Checks each row of the Settings tab under Robolectric: each test builds MainActivity from the
 * launcher intent, selects tab 3, and taps a row. Results are read from the intents queued on the
 * application's shadow, from dialogs, toasts, view visibility, the clipboard, PreferenceStore and
 * the files on disk. RateManager and PreferenceStore keep state between calls within a test, which
 * the rating tests rely on when they tap the same row again. The app language, the default Locale
 * and the shadow's checkActivities setting are changed by some tests, so tearDown restores all
 * three. Helpers read a SettingsItemView's title and value as its first and second child, lay a
 * dialog window out so touches land, and send one tap at a fraction of a view's width.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.mibezo.ratelib.RateDialogActivity;
import com.mibezo.ratelib.RateManager;
import com.mibezo.ratelib.utils.rom.Rom;
import com.mibezo.ratelib.view.XRatingBar;
import com.solvavan.supersound.view.SettingsItemView;
import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.feedbacklib.activity.FeedbackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.ads.InAppReviewHelper;
import app.audio2.AppUpdater;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.PreferenceStore;
import v89.solvavan.supersound.R;

/**
 * The Settings tab's rows, each started as a user starts it (launcher, Settings tab, row), then
 * the rules they rest on: when the rate dialog is asked again, which Rom a maker gets, and the
 * cache size after clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application id expected in intents and extras; R is imported from another package and is
     * not a source for it.
     */
    private static final String PACKAGE = "com.solvavan.supersound";

    /** A build for a channel other than Google Play (the manifest's UMENG_CHANNEL), where the ring row can show. */
    public static class WebsiteBuild extends App {
        @Override
        public String getChannel() {
            return "website";
        }
    }

    /**
     * The application of the current test, taken in setUp and used to read strings, services and
     * started intents.
     */
    private Application app;
    /**
     * The default Locale from before the test, restored in tearDown because choosing a language
     * changes it.
     */
    private Locale locale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // The preference store outlives a test: later tests start in the system language.
        MediaUtils.setAppLanguage(0);
        Locale.setDefault(locale);
        // The email test turns this on; leaving it on would make later starts fail whenever no
        // activity resolves the intent.
        shadowOf(app).checkActivities(false);
    }

    // ---- the jobs ----

    @Test
    public void languageIsStoredAndTheMainScreenRestartsInIt() {
        MainActivity main = openSettings();
        SettingsItemView row = main.findViewById(R.id.settings_language);
        assertEquals("System default", value(row));

        row.performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 3 in the language list; the assert below confirms it is labelled "German".
        int german = 3;
        assertEquals("German", choices.getAdapter().getItem(german));
        choices.performItemClick(choices.getAdapter().getView(german, null, choices), german, german);
        ShadowLooper.idleMainLooper();

        assertEquals("de", MediaUtils.getCurrentLocale().getLanguage());
        assertEquals("German", value(row));
        // A language change restarts the main screen; the intent is read from the application's
        // queue.
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking checks that both flags are set and allows any others.
        assertEquals(flags, restart.getFlags() & flags);

        // Building the restarted screen from that intent checks that the new language reaches its
        // resource configuration.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        selectSettingsTab(restarted);
        assertEquals("German", value(restarted.findViewById(R.id.settings_language)));
    }

    @Test
    public void clearCacheShowsTheFoldersRealSizeAndEmptiesThem() throws Exception {
        File temp = FileUtils.getTempDir();
        File wave = FileUtils.getWaveDir();
        write(new File(temp, "a.mp3"), 3000);
        write(new File(temp, "convert/b.wav"), 1000);
        // 3000 + 1000 + 2000 bytes, one file in a subfolder, so the row should show 6000 formatted
        // for the current locale.
        write(new File(wave, "c.wave"), 2000);

        MainActivity main = openSettings();
        SettingsItemView row = main.findViewById(R.id.settings_clear_cache);
        assertEquals(Formatter.formatFileSize(app, 6000), value(row));

        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Formatter.formatFileSize(app, 0), value(row));
        // The convert subfolder itself has to be gone, not only its file.
        assertFalse(new File(temp, "a.mp3").exists() || new File(temp, "convert").exists());
        assertFalse(new File(wave, "c.wave").exists());
    }

    @Test
    public void notificationAndBatteryRowsOpenTheSystemScreensAndHideOnceAllowed() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // Both states are set as not allowed, so both rows are expected to be visible at first.
        shadowOf(power).setIgnoringBatteryOptimizations(PACKAGE, false);

        MainActivity main = openSettings();
        View notificationRow = main.findViewById(R.id.setting_notification);
        View batteryRow = main.findViewById(R.id.setting_battery_limit);
        assertEquals(View.VISIBLE, notificationRow.getVisibility());
        assertEquals(View.VISIBLE, batteryRow.getVisibility());

        notificationRow.performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, sent.intent.getAction());
        assertEquals(PACKAGE, sent.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The system state is changed before the result is delivered, so the row is expected to
        // read the new state when the result arrives.
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        // The row hides even though the result is RESULT_CANCELED, so visibility follows the
        // notification state and not the result code.
        assertEquals(View.GONE, notificationRow.getVisibility());

        batteryRow.performClick();
        sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, sent.intent.getAction());
        assertEquals("package:" + PACKAGE, sent.intent.getDataString());
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        // A canceled result with the app still restricted leaves the row visible.
        assertEquals("backed out: still restricted", View.VISIBLE, batteryRow.getVisibility());
        batteryRow.performClick();
        sent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(power).setIgnoringBatteryOptimizations(PACKAGE, true);
        // Only after the app is allowed does the result hide the row.
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, batteryRow.getVisibility());
    }

    @Test
    public void shareAppSendsTheStoreLinkWithItsReferrer() {
        MainActivity main = openSettings();
        main.findViewById(R.id.settings_share_app).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain-text send intent, which is read from its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The referrer is appended URL-encoded (%3D for "=", %26 for "&") after the formatted
        // share text, carrying the same utm_source and utm_term.
        assertEquals(app.getString(R.string.share_app_out_wall, app.getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=" + PACKAGE)
                        + "&referrer=utm_source%3Dae_oversea%26utm_term%3Dae_oversea",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing also sets a flag in the preference store.
        assertTrue(PreferenceStore.getInstance().hasShareApp());
    }

    @Test
    @Config(application = WebsiteBuild.class)
    public void helpAndRingRowsOpenTheirPagesAndBackGoesBackInThePageFirst() {
        // The update check turns the ring row on when the server's config says "show_ringtone".
        App.instance.setSplashEnabled(true);
        MainActivity main = openSettings();

        main.findViewById(R.id.settings_faq).performClick();
        // The help row's intent is built into a real WebActivity, so title and loaded URL come
        // from that screen.
        WebActivity help = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
        assertEquals(app.getString(R.string.common_problems), help.getTitle().toString());
        WebView page = help.findViewById(R.id.web_view);
        String index = AppUpdater.getHelpIndexUrl("en");
        assertEquals("https://static.vendor.example/sound/help/index.html?lang=en", index);
        assertEquals(index, shadowOf(page).getLastLoadedUrl());
        // The user opens one question of the index: the page's history holds both.
        shadowOf(page).pushEntryToHistory(index);
        shadowOf(page).pushEntryToHistory(AppUpdater.getHelpDetailUrl(Locale.ENGLISH, 3));
        help.onBackPressed();
        // The first back is spent inside the page: one goBack call, the URL is back at the index,
        // and the screen stays open.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(index, page.getUrl());
        assertFalse(help.isFinishing());
        help.onBackPressed();
        // With no page left to go back to, the second back finishes the screen.
        assertTrue(help.isFinishing());

        main.findViewById(R.id.settings_ring).performClick();
        WebActivity ring = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
        assertEquals(app.getString(R.string.ring), ring.getTitle().toString());
        assertEquals("https://iring.diyring.cc/friend/87e1f73297bf9257",
                shadowOf((WebView) ring.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void emailRowWritesToTheAddressShownOrCopiesItWithoutAMailApp() {
        MainActivity main = openSettings();
        SettingsItemView row = main.findViewById(R.id.settings_email);
        String address = app.getString(R.string.email);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The row title is the app_email prefix followed by the address shown.
        assertEquals(app.getString(R.string.app_email) + address, title(row));

        // With checks on, a start that nothing resolves fails, which here stands for a device
        // without a mail app.
        shadowOf(app).checkActivities(true);
        row.performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copy", ShadowToast.getTextOfLatestToast());
        // In the copy path no activity is started.
        assertNull(nextStarted());

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers an activity with a SENDTO filter for the mailto scheme, so the same tap now
        // resolves to a mail app.
        packages.addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, mailto);
        row.performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:" + address, sent.getDataString());
    }

    @Test
    public void aboutTranslationAndMoreAppsScreensShowTheirContent() {
        // Registered with a launcher filter before the screen opens, so the more-apps list sees
        // this app as installed and offers Open instead of Install.
        ComponentName screenRecorder = new ComponentName("com.solvavan.screenshot", "com.solvavan.screenshot.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(screenRecorder);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(screenRecorder, launcher);
        MainActivity main = openSettings();

        main.findViewById(R.id.settings_about_us).performClick();
        List<String> about = texts(Robolectric.buildActivity(AboutUsActivity.class, nextStarted()).setup().get());
        assertTrue(about.toString(), about.contains("Version 1.0 (1)"));
        assertTrue(about.contains(app.getString(R.string.app_name)));

        main.findViewById(R.id.settings_translate).performClick();
        Activity translation = Robolectric.buildActivity(AboutTranslationActivity.class, nextStarted()).setup().get();
        String languages = ((TextView) translation.findViewById(R.id.translation_languages)).getText().toString();
        // The translation list begins with English, Arabic and German, and the system-default
        // choice is left out.
        assertTrue(languages, languages.startsWith("English\nArabic\nGerman"));
        assertFalse(languages.contains("System default"));

        main.findViewById(R.id.settings_more_app).performClick();
        Activity more = Robolectric.buildActivity(MoreAppActivity.class, nextStarted()).setup().get();
        List<String> shown = texts(more);
        // Each app's name is followed by its button text, and only the installed app shows "Open".
        assertEquals(List.of("Voice recorder", "Install", "Screen recorder", "Open", "Video studio", "Install"), shown);
        // The button is found in the same parent row as the app's name.
        Button install = (Button) ((View) findText(more, "Voice recorder").getParent()).findViewById(R.id.more_app_action);
        install.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        // The store link adds utm_content and utm_campaign to the same source and term as the
        // share link.
        assertEquals("market://details?id=com.solvavan.superrecorder&referrer=utm_source%3Dae_oversea"
                + "%26utm_term%3Dae_oversea%26utm_content%3Dmore_app%26utm_campaign%3Dinapp_promotion", store.getDataString());
        Button open = (Button) ((View) findText(more, "Screen recorder").getParent()).findViewById(R.id.more_app_action);
        open.performClick();
        // Open starts the installed app's launcher component.
        assertEquals(screenRecorder, nextStarted().getComponent());
    }

    @Test
    public void rateUsLowRatingOffersFeedbackAndHighRatingOpensTheStoreOnce() {
        MainActivity main = openSettings();
        main.findViewById(R.id.rate_us).performClick();
        Intent asked = nextStarted();
        assertEquals(RateDialogActivity.class.getName(), asked.getComponent().getClassName());
        RateDialogActivity dialog = Robolectric.buildActivity(RateDialogActivity.class, asked).setup().get();
        // The window is laid out first; without a layout the bar has zero width and touch fails
        // its assert.
        XRatingBar stars = layOut(dialog).findViewById(R.id.rating_bar);

        // A touch at 30% of the bar width is expected to give the low-rating text and show the
        // feedback button.
        touch(stars, 0.3f);
        assertEquals(app.getString(R.string.rate_text_1_3), ((TextView) dialog.findViewById(R.id.rate_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_feedback).getVisibility());

        // A touch at 97% finishes the dialog and opens the store for this package.
        touch(stars, 0.97f);
        assertTrue(dialog.isFinishing());
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());

        // RateManager: not asked again within 48 hours of the store visit.
        main.findViewById(R.id.rate_us).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void proAndRemoveAdsRowsOpenTheProScreen() {
        MainActivity main = openSettings();
        for (int row : new int[]{R.id.settings_professional, R.id.settings_remove_ad}) {
            // Both rows open the same screen, each with "from" set to "setting".
            main.findViewById(row).performClick();
            Intent pro = nextStarted();
            assertEquals(ProfessionalActivity.class.getName(), pro.getComponent().getClassName());
            assertEquals("setting", pro.getStringExtra("from"));
        }
    }

    // ---- the rules ----

    @Test
    public void feedbackBacksOffForThisVersionAndInAppReviewIsAskedOnce() {
        MainActivity main = openSettings();
        main.findViewById(R.id.rate_us).performClick();
        RateDialogActivity dialog = Robolectric.buildActivity(RateDialogActivity.class, nextStarted()).setup().get();
        // A touch at 10% gives a low rating, so the feedback button is shown.
        touch(layOut(dialog).findViewById(R.id.rating_bar), 0.1f);
        dialog.findViewById(R.id.btn_feedback).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());

        main.findViewById(R.id.rate_us).performClick();
        // Asking again for the same version right after feedback starts nothing.
        assertNull("a week's back-off after feedback on this version", nextStarted());
        // A higher version code is outside the back-off, so the rate dialog opens again.
        assertTrue(RateManager.getInstance().showRateDialog(main, true, null, App.instance.getVersionCode() + 1));
        assertEquals(RateDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Play's in-app review runs at most once; then the Settings tab drops its Rate us row.
        assertTrue(RateManager.getInstance().showInApp(main, new InAppReviewHelper()));
        ShadowLooper.idleMainLooper();
        // A second in-app review request returns false.
        assertFalse(RateManager.getInstance().showInApp(main, new InAppReviewHelper()));
        // A freshly built Settings tab no longer shows the Rate us row.
        assertEquals(View.GONE, openSettings().findViewById(R.id.rate_us).getVisibility());
    }

    @Test
    public void romFactoryPicksTheMakersRomAndStore() throws Exception {
        Rom.getInstance(); // the device's own Rom, made once from the unchanged build
        // createRom is private and is called through reflection, so each manufacturer value gets a
        // new Rom without touching the Rom built above.
        Method createRom = Class.forName("com.mibezo.ratelib.utils.rom.RomFactory").getDeclaredMethod("createRom");
        createRom.setAccessible(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String store : new String[]{"com.xiaomi.market", "com.sec.android.app.samsungapps", "com.heytap.market"}) {
            // Registers each store's details activity, so its package resolves and the Rom can
            // target it.
            packages.addActivityIfNotPresent(new ComponentName(store, store + ".Details"));
        }
        // Each case gives the manufacturer string, the expected Rom class, the expected store
        // package (null for none) and the expected link.
        String[][] cases = {
                {"Xiaomi", "XiaomiRom", "com.xiaomi.market", "market://details?id=" + PACKAGE},
                {"samsung", "SamsungRom", "com.sec.android.app.samsungapps", "http://apps.samsung.com/appquery/appDetail.as?appId=" + PACKAGE},
                {"OnePlus", "OnePlusRom", "com.heytap.market", "market://details?id=" + PACKAGE},
                {"Google", "GoogleRom", null, "market://details?id=" + PACKAGE},
                {"Fairphone", "DefaultRom", null, "market://details?id=" + PACKAGE},
        };
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            Rom rom = (Rom) createRom.invoke(null);
            // c[0] is the assert message, so a failure names the manufacturer it came from.
            assertEquals(c[0], c[1], rom.getClass().getSimpleName());
            assertTrue(rom.jumpToMarket(app, PACKAGE, null, null));
            Intent store = nextStarted();
            assertEquals(c[0], c[2], store.getPackage());
            assertEquals(c[0], c[3], store.getDataString());
        }
    }

    @Test
    public void aClearedCacheReadsEmptyUntilFilesComeBack() throws Exception {
        // A file three folders deep, which clearing has to remove as well.
        write(new File(FileUtils.getTempDir(), "x/y/z.aac"), 4000);
        MainActivity main = openSettings();
        main.findViewById(R.id.settings_clear_cache).performClick();

        // A new screen shows whatever size is on disk after clearing.
        SettingsItemView row = openSettings().findViewById(R.id.settings_clear_cache);
        assertEquals(Formatter.formatFileSize(app, 0), value(row));
        // With nothing to clear the row gets no click listener.
        assertFalse("nothing to clear: the row can't be tapped", row.hasOnClickListeners());

        write(new File(FileUtils.getWaveDir(), "w.wave"), 1500);
        row = openSettings().findViewById(R.id.settings_clear_cache);
        // A file in the wave folder counts again: 1500 bytes and a tappable row on the next
        // screen.
        assertEquals(Formatter.formatFileSize(app, 1500), value(row));
        assertTrue(row.hasOnClickListeners());
    }

    // ---- helpers ----

    /** Launcher activity, then a tap on the Settings tab. */
    private MainActivity openSettings() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each call builds a new activity, so a later call reads the current state again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        selectSettingsTab(main);
        return main;
    }

    private static void selectSettingsTab(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Tab index 3 is the Settings tab.
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Draining first lets starts posted to the main thread reach the queue; each call removes
        // one intent and returns null when none is left.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String title(SettingsItemView row) {
        // Child 0 of a settings row holds its title.
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    private static String value(SettingsItemView row) {
        // Child 1 holds its value, such as the cache size or the chosen language.
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    private static void write(File file, int bytes) throws Exception {
        // Parent folders are created first; the file holds the given number of zero bytes, so its
        // length equals that count.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Collects texts in the order MainScreenTest.collectTexts walks the content view.
        MainScreenTest.collectTexts(activity.findViewById(android.R.id.content), out);
        return out;
    }

    private static TextView findText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose text matches; the assert fails with the searched text when
        // none is found.
        activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return (TextView) found.get(0);
    }

    /** Lays the dialog's window out at a phone's width, as the screen does before a touch. */
    private static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures at most 1080 by 1920 pixels and lays the view out at the size it measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** A finger put down at the given fraction of the bar's width and lifted there. */
    private static void touch(View bar, float fraction) {
        assertTrue("the bar is laid out", bar.getWidth() > 0);
        // The x position is the bar width times the fraction, for example 150 on a 500-pixel bar
        // at 0.3; y is the vertical middle.
        float x = bar.getWidth() * fraction;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share the same time and point, so they form one tap and not a drag.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        // Drains the looper so the tap's posted effects, such as starting the store, are applied
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }
}
