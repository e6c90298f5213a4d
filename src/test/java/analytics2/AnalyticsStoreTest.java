/*
 * Robolectric tests covering two paths. An event logged through the AnalyticsManager singleton
 * reaches a registered listener as a named event whose Bundle holds formatted text values. Event
 * rows go through insert, read, update and delete in an in-memory Room database.
 */
package analytics2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.room.Room;

import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.event.AnalyticsListener;
import app.event.AnalyticsManager;

/**
 * The analytics fan-out (AnalyticsManager and its event builders) and the own-server event store
 * (Room database "analytics", table event, through the hand-kept EventDaoImpl).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsStoreTest {

    /**
     * Only logEvent is recorded, in call order, so index 0 is the first event logged in the test.
     */
    private static class RecordingListener extends AnalyticsListener {
        final List<String> names = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        public void init(Context context) {
        }

        @Override
        public void logEvent(String event, Bundle bundle) {
            names.add(event);
            bundles.add(bundle);
        }

        @Override
        public void logScreen(String screen, Class clss) {
        }

        @Override
        public void onResume(Context context) {
        }

        @Override
        public void logUserProperty(String name, String value) {
        }
    }

    @Test
    public void adAndPurchaseEventsReachEveryListener() {
        RecordingListener listener = new RecordingListener();
        AnalyticsManager.getInstance().addListener(listener);

        // As AdStateTracker reports a shown placement: stage 1, status 1, cost 1500 ms, wifi.
        AnalyticsManager.getInstance().logCustomEvent("ae_result", "admob", 1, 1, 300, 1500, 0, 16, -1);
        Bundle ad = listener.bundles.get(0);
        assertEquals("ad_analytics", listener.names.get(0));
        assertEquals("ae_result", ad.getString("ad_id"));
        assertEquals("admob", ad.getString("ad_provider"));
        // The numeric stage and status arguments come back as text labels, not numbers.
        assertEquals("展示", ad.getString("stage"));
        assertEquals("成功", ad.getString("status"));
        // Millisecond arguments come back as seconds with two decimals: 1500 gives "1.50s" and 300
        // gives "0.30s".
        assertEquals("1.50s", ad.getString("load_time"));
        assertEquals("0.30s", ad.getString("init_time"));
        assertEquals("wifi", ad.getString("network"));

        // As EventReporter.logAppAge reports an order: sku, source page, entry point, age in days.
        AnalyticsManager.getInstance().logEventWithValue("sku_year", "home", "banner", 7);
        Bundle purchase = listener.bundles.get(1);
        assertEquals("purchase_analytics", listener.names.get(1));
        // purchase_id is not passed in; the builder sets it to "completed".
        assertEquals("completed", purchase.getString("purchase_id"));
        assertEquals("sku_year", purchase.getString("sku"));
        assertEquals("home", purchase.getString("from"));
        assertEquals("banner", purchase.getString("which"));
        // The age in days gets a "d" prefix: 7 becomes "d7".
        assertEquals("d7", purchase.getString("days_since_install"));
    }

    @Test
    public void eventsAreStoredUpdatedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        // In memory with main-thread queries allowed, so the DAO can be called synchronously and
        // nothing outlasts close.
        AnalyticsDatabase db = Room.inMemoryDatabaseBuilder(context, AnalyticsDatabase.class)
                .allowMainThreadQueries().build();
        EventDao dao = db.analyticsDao();

        Map<String, Object> params = new HashMap<>();
        params.put("action", "trim");
        // The newer event is inserted first. Reading share_to back first therefore shows that rows
        // come out by their time value, not by insert order.
        dao.insert(new Event(0, "edit_action", params, 2000L), new Event(0, "share_to", new HashMap<>(), 1000L));

        List<Event> all = dao.getAll();
        assertEquals(2, all.size());
        // Oldest first.
        assertEquals("share_to", all.get(0).getName());
        // The params map survives the round trip through storage.
        assertEquals("trim", all.get(1).getParams().get("action"));

        Event edit = all.get(1);
        edit.setRequestId("req-1");
        dao.update(edit);
        // Reading the row again checks the stored row changed, not just the object in memory.
        assertEquals("req-1", dao.getAll().get(1).getRequestId());

        // Deleting with the entity read back removes share_to and leaves only edit_action.
        dao.delete(all.get(0));
        all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals("edit_action", all.get(0).getName());
        db.close();
    }
}
