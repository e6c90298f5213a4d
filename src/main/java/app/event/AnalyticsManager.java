/*
 * Singleton that forwards analytics calls to every registered AnalyticsListener in registration
 * order. The log methods build an event object, either an ad event or a purchase-style event, and
 * hand its name and bundle to dispatchEvent. A listener added later does not receive events
 * dispatched before it was added.
 */
package app.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AdAnalyticsEvent;
import app.analytics.AnalyticsEvent;
import app.analytics.PurchaseAnalyticsEvent;

public class AnalyticsManager {
    /**
     * Plain list, so a listener added twice receives every call twice.
     */
    private final List<AnalyticsListener> listeners = new ArrayList<>();

    /**
     * The instance is created when getInstance first touches this holder class.
     */
    private static class InstanceHolder {
        private static final AnalyticsManager instance = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() {
        return InstanceHolder.instance;
    }

    private AnalyticsManager() {

    }


    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the first registered listener that is an instance of clazz, subclasses included, or
     * null if there is none.
     */
    public <T extends AnalyticsListener> T findListener(Class<T> clazz) {
        for (AnalyticsListener listener : listeners) {
            if (clazz.isInstance(listener))
                return (T) listener;
        }
        return null;
    }

    public void init(Context context) {
        for (AnalyticsListener listener : listeners)
            listener.init(context);
    }


    public void dispatchEvent(String event, Bundle bundle) {
        for (AnalyticsListener listener : listeners) {
            listener.logEvent(event, bundle);
        }
    }

    public void dispatchScreen(String eventName, Class activityClass) {
        for (AnalyticsListener listener : listeners) {
            listener.logScreen(eventName, activityClass);
        }
    }

    public void dispatchResume(Context context) {
        for (AnalyticsListener listener : listeners) {
            listener.onResume(context);
        }
    }

    /**
     * The argument order differs from the setter chain: initTime comes before loadTime here.
     */
    public void logCustomEvent(String adId, String adProvider, int stage, int status, int initTime, int loadTime, int loadTimeout, int networkType, int preloadTime) {
        AdAnalyticsEvent builder = new AdAnalyticsEvent();
        // The built event supplies both the name and the bundle passed to every listener.
        AnalyticsEvent event = builder.setAdId(adId).setAdProvider(adProvider)
                .setStage(stage).setStatus(status).setLoadTime(loadTime).setLoadTimeout(loadTimeout)
                .setNetwork(networkType).setInitTime(initTime).setPreLoadTime(preloadTime).build();

        dispatchEvent(event.getName(), event.getBundle());
    }

    /**
     * Shared by the three purchase log methods. State and type are always set, a null or empty
     * name or desc is left out, and a day of -2 means no days-since-install field.
     */
    private void buildAndLog(int state, String name, String type, String desc, int day) {
        PurchaseAnalyticsEvent builder = new PurchaseAnalyticsEvent();
        builder.setPurchaseState(state).setFrom(type);
        if (!TextUtils.isEmpty(name))
            builder.setSku(name);
        if (!TextUtils.isEmpty(desc))
            builder.setWhich(desc);
        if (day != -2)
            builder.setDaysSinceInstall(day);
        AnalyticsEvent event = builder.build();

        dispatchEvent(event.getName(), event.getBundle());
    }


    public void logNormalEvent(String name, String type, String desc) {
        // Click events never carry days since install.
        buildAndLog(PurchaseAnalyticsEvent.CLICKED, name, type, desc, -2);
    }

    public void logEventWithValue(String name, String type, String desc, int value) {
        // The value argument becomes days since install; passing -2 omits it, as the other two
        // methods do.
        buildAndLog(PurchaseAnalyticsEvent.COMPLETED, name, type, desc, value);
    }

    public void logSimpleEvent(String type) {
        // A display event carries only the state and the type.
        buildAndLog(PurchaseAnalyticsEvent.DISPLAY, null, type, null, -2);
    }

    public void dispatchUserProperty(String name, String value) {
        for (AnalyticsListener listener : listeners) {
            listener.logUserProperty(name, value);
        }
    }
}
