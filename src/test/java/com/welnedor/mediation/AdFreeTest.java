/*
 * Launches MainActivity as the launcher would, selects every tab, collects the RecyclerViews in
 * the window and checks that none holds ad rows. It also checks that the banner stays hidden and
 * that no placement is requested or loaded. A RequestRecorder replaces the AdLog callback to
 * collect each placement a load is started for, and the finally block restores AdStateTracker as
 * the callback. The ad layer's initialization is waited for before the request list is read, so an
 * empty list means no request was made, not that the layer had not yet started.
 */
package com.welnedor.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solvavan.supersound.App;
import com.solvavan.supersound.MainActivity;
import com.welnedor.mediation.sdk.distribution.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ads2.AdStateTracker;
import events.PlacementCallback;
import revenue.LoadedAdInfo;
import v89.solvavan.supersound.R;

/** The ad-free path as a user walks it: launcher, the tabs with their lists, the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AdFreeTest {
    /**
     * Every placement id checked at the end; none of them may be loaded.
     */
    private static final List<String> PLACEMENTS = List.of("ae_splash", "ae_hot_splash", "ae_quit_editing",
            "ae_result", "ae_delete_file", "ae_my_audio", "ae_my_video", "ae_setting", "ae_material",
            "ae_video_view", "ae_audio_play_over", "ae_select_audio", "ae_h5_ring", "ae_audio_result_view");

    @Test
    public void adFreeUserSeesNoAdsFromLauncherToSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Precondition: the app in this test run is set to skip ads.
        assertTrue(App.instance.shouldSkipAds());
        // Copy-on-write, since the ad layer may report from another thread while the test reads
        // the list.
        List<String> requests = new CopyOnWriteArrayList<>();
        AdLog.setLogCallback(new RequestRecorder(requests));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            idle();
            TabLayout tabs = main.findViewById(R.id.main_tabs);
            List<RecyclerView> lists = new ArrayList<>();
            // Each tab is selected and idled before collecting, so lists built on selection are
            // included.
            for (int tab = 0; tab < tabs.getTabCount(); tab++) {
                tabs.getTabAt(tab).select();
                idle();
                collectLists(main.getWindow().getDecorView(), lists);
            }

            // If no list were found, the loop below would check nothing.
            assertFalse(lists.isEmpty());
            // The lists carry no ad row: no header, and no row of the ad type (1).
            for (RecyclerView list : lists) {
                RecyclerView.Adapter<?> adapter = list.getAdapter();
                // Only adapters of type AdAdapter can hold ad rows here.
                if (adapter instanceof app.adapter.AdAdapter) {
                    assertEquals(0, ((app.adapter.AdAdapter) adapter).headerCount());
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        assertTrue(adapter.getItemViewType(i) != 1);
                    }
                }
            }
            // The Settings tab (selected last) keeps its banner hidden.
            FrameLayout banner = main.findViewById(R.id.bannerGroup);
            assertEquals(View.GONE, banner.getVisibility());

            // The main screen starts the layer on the shipped config, yet no placement was requested.
            for (int i = 0; i < 50 && !AdLog.isInitialized(); i++) {
                idle();
            }
            assertTrue(AdLog.isInitialized());
            // The config has ae_setting, so the absence of requests does not come from an empty
            // config.
            assertTrue(AdLog.hasPlacement("ae_setting"));
            assertEquals(List.of(), requests);
            for (String placement : PLACEMENTS) {
                assertFalse(placement, AdLog.isPlacementLoaded(placement));
            }
        } finally {
            // Restores the callback even when an assertion fails.
            AdLog.setLogCallback(AdStateTracker.getInstance());
        }
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of an idle plus a real 20 ms sleep, about 200 ms in all.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void collectLists(View view, List<RecyclerView> out) {
        // The contains check keeps a list that is met on several tab passes only once.
        if (view instanceof RecyclerView && !out.contains(view)) {
            out.add((RecyclerView) view);
        }
        // Walks depth-first through every child.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Keeps the placements a load was started for. */
    public static final class RequestRecorder implements PlacementCallback {
        /**
         * Owned by the caller, which reads it after the walk.
         */
        private final List<String> requests;

        public RequestRecorder(List<String> requests) {
            this.requests = requests;
        }

        @Override
        public void onRequest(String pid) {
            // Only requests are recorded; the other callbacks do nothing.
            requests.add(pid);
        }

        @Override
        public void onLoaded(String pid) {
        }

        @Override
        public void onPaidEvent(String pid, LoadedAdInfo loadedAdInfo) {
        }

        @Override
        public void onShowFailure(String pid, String errorMessage) {
        }

        @Override
        public void onRewarded(String pid, String type, int amount) {
        }

        @Override
        public void onLoadFailure(String pid, int errorCode, String errorMessage) {
        }

        @Override
        public void onAdapterEvent(com.welnedor.mediation.sdk.distribution.AdAdapter adAdapter, String pid) {
        }

        @Override
        public void onClosed(String pid) {
        }

        @Override
        public void onClicked(String pid) {
        }
    }
}
