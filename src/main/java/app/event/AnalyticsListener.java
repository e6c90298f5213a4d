/*
 * Base class for analytics back ends that AnalyticsManager sends events, screens, resumes and user
 * properties to; init is called on each registered listener with a Context.
 */
package app.event;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AnalyticsListener {
    /**
     * Copies every key of the bundle into a HashMap sized to the bundle's entry count, for back
     * ends that take maps.
     */
    protected Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>(bundle.size());
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public abstract void init(Context context);

    public abstract void logEvent(String event, Bundle bundle);

    public abstract void logScreen(String screen, Class clss);

    public abstract void onResume(Context context);

    public abstract void logUserProperty(String name, String value);

    public abstract static class DefaultListener {

    }
}
