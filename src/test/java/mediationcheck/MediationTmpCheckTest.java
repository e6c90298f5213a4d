package mediationcheck;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.welnedor.mediation.sdk.distribution.ActivityTracker;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.welnedor.mediation.sdk.distribution.PlacementLoader;
import com.welnedor.mediation.sdk.distribution.ReadyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import events.PlacementCallback;
import revenue.LoadedAdInfo;

@RunWith(RobolectricTestRunner.class)
public class MediationTmpCheckTest {

    public static class FakeAdapter extends AdAdapter {
        public FakeAdapter() { super(999, "fake", "p1", "interstitial"); }
        @Override public String getVersion() { return "1"; }
        @Override public void initialize(Context context, ReadyListener l) { l.onReady(this); }
        @Override public void loadInternal(Context context, String unit) { setState(ST_LOAD_SUCCESS); onLoadSuccess(); }
        @Override public void releaseInternal() { }
        @Override public void show(Activity activity, ViewGroup vg) { setState(ST_SHOW_SUCCESS); onShowSuccess(); onClicked(); onPaidEvent(new LoadedAdInfo("USD", 1500, 1)); onClosed(true); }
    }

    @Test
    public void trackerFollowsLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker t = new ActivityTracker();
        app.registerActivityLifecycleCallbacks(t);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        Activity a = c.get();
        assertSame(a, t.getActivityContext());
        assertNull(t.getForegroundActivity());
        c.start();
        assertSame(a, t.getForegroundActivity());
        assertNull(t.getActivity());
        c.resume();
        assertSame(a, t.getActivity());
        c.pause();
        assertNull(t.getActivity());
        c.stop();
        assertNull(t.getForegroundActivity());
        assertSame(a, t.getActivityContext());
        c.destroy();
        assertNull(t.getActivityContext());
    }

    @Test
    public void placementEventsReachListenerAndCallback() {
        final List<String> log = new ArrayList<>();
        PlacementLoader pl = new PlacementLoader(1, "name", "p1");
        FakeAdapter ad = new FakeAdapter();
        Map<String, Object> extras = new HashMap<>();
        extras.put("unit_id", "u1");
        ad.setExtras(extras);
        ad.setCallback(pl);
        pl.setAdapters(Collections.singletonList(ad));
        pl.setCallback2(new PlacementCallback() {
            public void onRequest(String pid) { log.add("cb.request"); }
            public void onLoaded(String pid) { log.add("cb.loaded"); }
            public void onPaidEvent(String pid, LoadedAdInfo i) { log.add("cb.paid " + i.getValueMicros()); }
            public void onShowFailure(String pid, String m) { log.add("cb.showFailure"); }
            public void onRewarded(String pid, String type, int amount) { log.add("cb.rewarded"); }
            public void onLoadFailure(String pid, int c, String m) { log.add("cb.loadFailure"); }
            public void onAdapterEvent(AdAdapter a, String pid) { log.add("cb.shown " + a.getName()); }
            public void onClosed(String pid) { log.add("cb.closed"); }
            public void onClicked(String pid) { log.add("cb.clicked"); }
        });
        pl.setListener(new DefaultPlacementListener() {
            @Override public void handlePlacementSuccess(AdAdapter a) { log.add("l.success"); }
            @Override public void handleAdapterShown(AdAdapter a) { log.add("l.shown"); }
            @Override public void handleAdapterOpened(AdAdapter a) { log.add("l.opened"); }
            @Override public void handleAdapterCompleted(AdAdapter a, boolean r) { log.add("l.completed " + r); }
        });
        pl.loadWithTimeout(RuntimeEnvironment.getApplication(), 1f);
        assertTrue(pl.isLoaded2());
        pl.show2(null, null, false);
        System.out.println("MEDIATION LOG " + log);
        assertEquals("[l.success, cb.loaded, cb.request, l.shown, cb.shown fake, l.opened, cb.clicked, cb.paid 1500, l.completed true, cb.closed]", log.toString());
    }

    @Test
    public void initWithoutConfigStaysUninitialized() throws Exception {
        final String[] result = {null};
        AdLog.init(RuntimeEnvironment.getApplication(), "ae_oversea", null, false, false, null);
        Thread.sleep(500);
        assertFalse(AdLog.isInitialized());
        assertFalse(AdLog.isPlacementLoaded("ae_hot_splash"));
        assertFalse(AdLog.loadPlacement("ae_hot_splash", RuntimeEnvironment.getApplication()));
    }
}
