/*
 * Runs the AdLog mediation layer under Robolectric against placement configs written as JSON into
 * the cache file. Shadows make every Google Mobile Ads interstitial and native request fail with
 * "no fill", and make Firebase Remote Config return a value only for the delete-file cap key;
 * rewarded requests are not shadowed. Each load test writes a config, starts AdLog through
 * initFromCache, and registers a listener that appends labelled events to a list. It then loads
 * the placement, polls with await until it is ready, shows it and compares the whole event list in
 * order. The cap test instead drives AdConfigManager directly under an application whose
 * isDebugBuild returns false.
 */
package com.welnedor.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solvavan.supersound.App;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.welnedor.mediation.sdk.distribution.PlacementLoader;
import com.welnedor.mediation.sdk.distribution.ResultCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.ads.AdConfigManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import v89.solvavan.supersound.R;

/** A native placement from the cached config, loaded and shown through AdLog with the network stand-ins. */
@RunWith(RobolectricTestRunner.class)
// AdLog keeps its first config for the whole run, so the test whose config names every placement runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {AdaptersTest.ShadowFailingInterstitialAd.class, AdaptersTest.ShadowFailingAdLoader.class,
        AdaptersTest.ShadowRemoteConfig.class})
public class AdaptersTest {

    /** A build whose user is not ad-free, as a user without the first commit's flag. */
    public static class AdsBuild extends App {
        @Override
        public boolean isDebugBuild() {
            // Returning false here is what the cap test relies on when it asserts that
            // shouldSkipAds is false, so the cap logic is reached rather than skipped.
            return false;
        }
    }

    /** Test side only: the fetched remote config allows "ae_delete_file" once a day, at every view. */
    @Implements(FirebaseRemoteConfig.class)
    public static class ShadowRemoteConfig {
        @Implementation
        public String getString(String key) {
            // The key is "ad_t_" followed by the placement's position code; every other key gets
            // an empty string.
            return "ad_t_ae_delete_file".equals(key) ? "1,1" : "";
        }
    }

    /** Test side only: every AdMob interstitial request fails, as a network without fill reports it. */
    @Implements(InterstitialAd.class)
    public static class ShadowFailingInterstitialAd {
        @Implementation
        public static void load(android.content.Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            // The failure is delivered synchronously inside load, so the mediation layer learns of
            // it before load returns and moves on to its next entry.
            callback.onAdFailedToLoad(new LoadAdError(3, "no fill"));
        }
    }

    /** Test side only: every AdMob native request fails the same way. */
    @Implements(AdLoader.class)
    public static class ShadowFailingAdLoader {
        /**
         * Robolectric injects the AdLoader instance this shadow stands behind, so the listener it
         * was built with can be reached.
         */
        @RealObject
        private AdLoader loader;

        @Implementation
        public void loadAd(AdRequest request) {
            // Reads the listener the real AdLoader was given from its adListener field and fails
            // it at once, the same way the interstitial shadow does.
            AdListener listener = ReflectionHelpers.getField(loader, "adListener");
            listener.onAdFailedToLoad(new LoadAdError(3, "no fill"));
        }
    }

    // The only test whose config holds every placement, which is why the name order puts it first;
    // its own placement is a rewarded video, whose loading no shadow replaces.
    @Test
    public void admobRewardedPlacementLoadsShowsAndRewards() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // One AdMob rewarded video, plus the Facebook feed the other test shows.
        String config = "[{\"id\":2,\"name\":\"result\",\"position_code\":\"ae_result\","
                + "\"ads\":[{\"platform\":104,\"type\":\"reward_video\",\"params\":{\"unit_id\":\"admob_reward\"}}]},"
                + "{\"id\":1,\"name\":\"my audio\",\"position_code\":\"ae_my_audio\","
                + "\"ads\":[{\"platform\":105,\"type\":\"feed\",\"params\":{\"unit_id\":\"fb_feed\"}}]},"
                // The fallback test's placement: AdMob first, then Facebook.
                + "{\"id\":5,\"name\":\"delete file\",\"position_code\":\"ae_delete_file\","
                + "\"ads\":[{\"platform\":104,\"type\":\"interstitial\",\"params\":{\"unit_id\":\"admob_delete\"}},"
                + "{\"platform\":105,\"type\":\"interstitial\",\"params\":{\"unit_id\":\"fb_delete\"}}]},"
                // The reserve test's placement: AdMob alone.
                + "{\"id\":6,\"name\":\"material\",\"position_code\":\"ae_material\","
                + "\"ads\":[{\"platform\":104,\"type\":\"feed\",\"params\":{\"unit_id\":\"admob_material\"}}]}]";
        // initFromCache reads this file; tests after this one in name order depend on the
        // placements written here.
        Files.write(new File(app.getExternalCacheDir(), "mediation_os.dat").toPath(), config.getBytes(StandardCharsets.UTF_8));
        initFromCache(app);

        // A copy-on-write list lets callbacks append from any thread while await polls it from the
        // test thread.
        List<String> events = new CopyOnWriteArrayList<>();
        // Each callback appends one label with the adapter's name; the list compared at the end
        // fixes both the labels and their order.
        AdLog.setEventListener("ae_result", new DefaultPlacementListener() {
            @Override
            public void onAdClosed(PlacementLoader placement, AdAdapter adapter) {
                events.add("loaded " + adapter.getName());
            }

            @Override
            public void onAdClicked(PlacementLoader placement, AdAdapter adapter) {
                events.add("shown " + adapter.getName());
            }

            @Override
            public void onAdImpression(PlacementLoader placement, AdAdapter adapter, String type, int amount) {
                events.add("rewarded " + amount + " " + type);
            }

            @Override
            public void onAdOpened(PlacementLoader placement, AdAdapter adapter) {
                events.add("clicked " + adapter.getName());
            }

            @Override
            public void onAdVerified(PlacementLoader placement, AdAdapter adapter, boolean complete) {
                events.add("closed " + adapter.getName());
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // loadPlacement returning true means the request was accepted; readiness is checked
        // separately by polling isPlacementLoaded.
        assertTrue(AdLog.loadPlacement("ae_result", activity));
        await(() -> AdLog.isPlacementLoaded("ae_result"));
        // No container is passed, since this format opens full screen; the native test passes one.
        AdLog.show("ae_result", activity, null);
        // Idling the main looper runs the posted show, so the started activity is recorded before
        // it is read below.
        ShadowLooper.idleMainLooper();

        // The ad opens as its own full-screen activity; leaving it closes it.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        // The show must have started AdActivity; any other intent fails here before the ad is
        // built.
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        // Building AdActivity from the recorded intent makes the ad render, which produces the
        // "shown admob" event awaited next.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, started).setup();
        await(() -> events.contains("shown admob"));
        // The ad's content view is expected to be a single TextView as the first child of the
        // content frame.
        TextView text = (TextView) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", text.getText().toString());
        // Running the activity through pause, stop and destroy is what produces the "closed admob"
        // event.
        ad.pause().stop().destroy();
        await(() -> events.contains("closed admob"));
        // The rewarded entry comes from onAdImpression with type "coins" and amount 1, between the
        // show and the close.
        assertEquals(List.of("loaded admob", "shown admob", "rewarded 1 coins", "closed admob"), events);
    }

    // Sets the shadowed clock to real time, then checks that one recorded show flips the placement
    // from allowed to capped. advanceBy takes the gap between the real wall clock and the shadowed
    // one: with real time 1,000,000 ms and the shadow at 100 ms, it advances 999,900 ms, so the
    // shadow then reads 1,000,000 as well.
    @Test
    @Config(application = AdsBuild.class)
    public void dailyCapHoldsThePlacementBackOnceReached() {
        // The framework's clock starts on 1 January 1970, the day of an unset show time, while the
        // app stamps shows with the real time: set it to now, so both agree on today.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - org.robolectric.shadows.ShadowSystem.currentTimeMillis()));
        AdConfigManager config = AdConfigManager.getInstance();
        assertFalse(App.instance.shouldSkipAds());
        // Before any show, the placement is allowed and under its limit.
        assertTrue(config.shouldShowAd("ae_delete_file"));
        assertFalse(config.isAdLimitReached("ae_delete_file"));

        // Records a show at the current time; with the cap value from the remote config shadow,
        // this single show reaches today's limit.
        config.recordAdShown("ae_delete_file");
        // One show a day is the cap: the placement is held back for the rest of the day.
        assertFalse(config.shouldShowAd("ae_delete_file"));
        assertTrue(config.isAdLimitReached("ae_delete_file"));
    }

    @Test
    public void failedFirstNetworkFallsBackToTheNextInOrder() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Only the delete-file placement is written; it has the same two entries as in the first
        // test's config.
        String config = "[{\"id\":5,\"name\":\"delete file\",\"position_code\":\"ae_delete_file\","
                + "\"ads\":[{\"platform\":104,\"type\":\"interstitial\",\"params\":{\"unit_id\":\"admob_delete\"}},"
                + "{\"platform\":105,\"type\":\"interstitial\",\"params\":{\"unit_id\":\"fb_delete\"}}]}]";
        Files.write(new File(app.getExternalCacheDir(), "mediation_os.dat").toPath(), config.getBytes(StandardCharsets.UTF_8));
        initFromCache(app);

        List<String> events = new CopyOnWriteArrayList<>();
        AdLog.setEventListener("ae_delete_file", loadRecorder(events));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first entry's interstitial fails through the shadow, so being loaded at all means a
        // later entry succeeded.
        assertTrue(AdLog.loadPlacement("ae_delete_file", activity));
        await(() -> AdLog.isPlacementLoaded("ae_delete_file"));

        // AdMob, first in order, reports no fill; Facebook, next, is the one chosen.
        assertEquals(List.of("loaded facebook"), events);
        assertTrue(AdLog.isPlacementLoaded("ae_delete_file"));
        // Releasing frees the placement for tests that run after this one.
        AdLog.releasePlacement("ae_delete_file");
    }

    // Loads a native feed placement, shows it in a container and checks that load, show, click and
    // close arrive in that order.
    @Test
    public void nativePlacementLoadsShowsAndReportsClicks() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The config the loader caches (file named by AppInitializer): one Facebook feed, with the
        // reserve fallback added by the loader.
        String config = "[{\"id\":1,\"name\":\"my audio\",\"position_code\":\"ae_my_audio\","
                + "\"ads\":[{\"platform\":105,\"type\":\"feed\",\"params\":{\"unit_id\":\"fb_feed\"}}]}]";
        // Overwrites the cache file before init; the placement used here is also in the first
        // test's config.
        Files.write(new File(app.getExternalCacheDir(), "mediation_os.dat").toPath(), config.getBytes(StandardCharsets.UTF_8));

        initFromCache(app);

        List<String> events = new CopyOnWriteArrayList<>();
        AdLog.setEventListener("ae_my_audio", new DefaultPlacementListener() {
            @Override
            public void onAdClosed(PlacementLoader placement, AdAdapter adapter) {
                events.add("loaded " + adapter.getName());
            }

            @Override
            public void onAdClicked(PlacementLoader placement, AdAdapter adapter) {
                events.add("shown " + adapter.getName());
            }

            @Override
            public void onAdVerified(PlacementLoader placement, AdAdapter adapter, boolean complete) {
                events.add("closed " + adapter.getName());
            }

            @Override
            public void onAdOpened(PlacementLoader placement, AdAdapter adapter) {
                events.add("clicked " + adapter.getName());
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container is set as the activity's content so the ad's views are attached to a
        // window when shown.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        assertTrue(AdLog.loadPlacement("ae_my_audio", activity));
        await(() -> AdLog.isPlacementLoaded("ae_my_audio"));
        // Native ads are shown into the given container rather than in an activity of their own.
        AdLog.show("ae_my_audio", activity, container);
        await(() -> events.contains("shown facebook"));

        // The headline and button ids come from the app's own resources, so the ad is inflated
        // from the app's layout.
        TextView headline = container.findViewById(R.id.ad_headline);
        assertEquals("Ad", headline.getText().toString());
        Button cta = container.findViewById(R.id.ad_cta);
        // The click reaches the listener through onAdOpened, which records "clicked facebook".
        cta.performClick();
        // Taking the ad off the screen closes it.
        container.removeAllViews();
        // No await runs after removeAllViews, so the closed event must be recorded synchronously
        // when the views are removed.
        assertEquals(List.of("loaded facebook", "shown facebook", "clicked facebook", "closed facebook"), events);
        AdLog.releasePlacement("ae_my_audio");
        // After release, the placement no longer reports itself loaded.
        assertTrue(!AdLog.isPlacementLoaded("ae_my_audio"));
    }

    // Writes no config of its own: ae_material exists only in the config the first test writes.
    @Test
    public void reserveFallbackServesAPlacementWhoseNetworksAllFail() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        initFromCache(app);

        List<String> events = new CopyOnWriteArrayList<>();
        AdLog.setEventListener("ae_material", loadRecorder(events));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The only entry is a native feed, which the AdLoader shadow fails.
        assertTrue(AdLog.loadPlacement("ae_material", activity));
        // Waits for any event, since loadRecorder records both success and total failure; the
        // assertion below tells which one arrived.
        await(() -> !events.isEmpty());

        // The config names an AdMob feed alone, which has no fill; the loader's own reserve entry serves it.
        assertEquals(List.of("loaded reserve"), events);
        AdLog.releasePlacement("ae_material");
    }

    /** Starts AdLog on the config cached in the test's file and waits until it reports ready. */
    private static void initFromCache(android.content.Context app) throws InterruptedException {
        // Collects the single outcome init reports, whether success or failure.
        List<String> ready = new CopyOnWriteArrayList<>();
        AdLog.init(app, "ae", null, true, false, new ResultCallback() {
            @Override
            public void onSuccess() {
                ready.add("ready");
            }

            @Override
            public void onFailure(String message) {
                ready.add("failed " + message);
            }
        });
        // Waits for either outcome, then asserts success, so a failure message shows up in the
        // assertion's output.
        await(() -> !ready.isEmpty());
        assertEquals(List.of("ready"), ready);
    }

    /** Keeps which network a placement loaded from, or that all failed. */
    private static DefaultPlacementListener loadRecorder(List<String> events) {
        // onAdClosed is the callback that records the loading adapter here, matching the listeners
        // in the other tests; onAdLoadError records the message when no entry loaded.
        return new DefaultPlacementListener() {
            @Override
            public void onAdClosed(PlacementLoader placement, AdAdapter adapter) {
                events.add("loaded " + adapter.getName());
            }

            @Override
            public void onAdLoadError(PlacementLoader placement, int code, String message) {
                events.add("all failed " + message);
            }
        };
    }

    // Polls up to 200 times with a 20 ms sleep, about 4 s in all, idling the main looper each time
    // so posted callbacks run. It never fails by itself: after a timeout, the assertion that
    // follows decides.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One final idle runs anything posted while the condition was becoming true.
        ShadowLooper.idleMainLooper();
    }
}
