package com.welnedor.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.google.android.gms.ads.AdActivity;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.welnedor.mediation.sdk.distribution.PlacementLoader;
import com.welnedor.mediation.sdk.distribution.ResultCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import v89.solvavan.supersound.R;

/** A native placement from the cached config, loaded and shown through AdLog with the network stand-ins. */
@RunWith(RobolectricTestRunner.class)
// AdLog keeps its first config for the whole run, so the test whose config names every placement runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdaptersTest {

    @Test
    public void admobRewardedPlacementLoadsShowsAndRewards() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // One AdMob rewarded video, plus the Facebook feed the other test shows.
        String config = "[{\"id\":2,\"name\":\"result\",\"position_code\":\"ae_result\","
                + "\"ads\":[{\"platform\":104,\"type\":\"reward_video\",\"params\":{\"unit_id\":\"admob_reward\"}}]},"
                + "{\"id\":1,\"name\":\"my audio\",\"position_code\":\"ae_my_audio\","
                + "\"ads\":[{\"platform\":105,\"type\":\"feed\",\"params\":{\"unit_id\":\"fb_feed\"}}]}]";
        Files.write(new File(app.getExternalCacheDir(), "mediation_os.dat").toPath(), config.getBytes(StandardCharsets.UTF_8));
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
        await(() -> !ready.isEmpty());
        assertEquals(List.of("ready"), ready);

        List<String> events = new CopyOnWriteArrayList<>();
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
        assertTrue(AdLog.loadPlacement("ae_result", activity));
        await(() -> AdLog.isPlacementLoaded("ae_result"));
        AdLog.show("ae_result", activity, null);
        ShadowLooper.idleMainLooper();

        // The ad opens as its own full-screen activity; leaving it closes it.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, started).setup();
        await(() -> events.contains("shown admob"));
        TextView text = (TextView) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", text.getText().toString());
        ad.pause().stop().destroy();
        await(() -> events.contains("closed admob"));
        assertEquals(List.of("loaded admob", "shown admob", "rewarded 1 coins", "closed admob"), events);
    }

    @Test
    public void nativePlacementLoadsShowsAndReportsClicks() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The config the loader caches (file named by AppInitializer): one Facebook feed, with the
        // reserve fallback added by the loader.
        String config = "[{\"id\":1,\"name\":\"my audio\",\"position_code\":\"ae_my_audio\","
                + "\"ads\":[{\"platform\":105,\"type\":\"feed\",\"params\":{\"unit_id\":\"fb_feed\"}}]}]";
        Files.write(new File(app.getExternalCacheDir(), "mediation_os.dat").toPath(), config.getBytes(StandardCharsets.UTF_8));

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
        await(() -> !ready.isEmpty());
        assertEquals(List.of("ready"), ready);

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
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        assertTrue(AdLog.loadPlacement("ae_my_audio", activity));
        await(() -> AdLog.isPlacementLoaded("ae_my_audio"));
        AdLog.show("ae_my_audio", activity, container);
        await(() -> events.contains("shown facebook"));

        TextView headline = container.findViewById(R.id.ad_headline);
        assertEquals("Ad", headline.getText().toString());
        Button cta = container.findViewById(R.id.ad_cta);
        cta.performClick();
        // Taking the ad off the screen closes it.
        container.removeAllViews();
        assertEquals(List.of("loaded facebook", "shown facebook", "clicked facebook", "closed facebook"), events);
        AdLog.releasePlacement("ae_my_audio");
        assertTrue(!AdLog.isPlacementLoaded("ae_my_audio"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
