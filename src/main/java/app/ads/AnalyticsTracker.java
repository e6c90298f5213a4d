/*
 * Sets up analytics at startup and forwards app events to AnalyticsManager and the Adjust SDK.
 * initAnalytics starts both, ties Adjust to activity resume and pause, and records the network
 * type. initSdks registers the event listeners and dispatches a resume. Both log methods end in
 * AnalyticsManager.dispatchEvent; the map form is first copied into a Bundle, and
 * trackSubscription reports directly to Adjust.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.solvavan.supersound.App;

import java.util.Map;
import java.util.Set;

import analytics.FirebaseAnalyticsImpl;
import app.event.AnalyticsManager;
import app.ads.AdEvent;
import app.media.NetworkUtils;

public class AnalyticsTracker {

    public static void initAnalytics(Application context) {
        AnalyticsManager.getInstance().init(context);
        AdjustConfig config = new AdjustConfig(context, "ADJUST_APP_TOKEN",
                AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        // Adjust tracks sessions through onResume and onPause for each activity; the other
        // callbacks stay empty.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // Sent as a user property made of "net_" followed by the NetworkUtils type number.
        int type = NetworkUtils.getNetworkType(context.getApplicationContext());
        AnalyticsManager.getInstance().dispatchUserProperty("netState", "net_" + type);
    }

    public static void logEvent(String place, Bundle bundle) {
        sendEvent(place, bundle);
    }

    public static void logEventWithParams(String place, Map<String, Object> params) {
        sendEventWithParams(place, params);
    }

    public static void logPlaceholder(String place) {
    }

    public static void registerEventClass(String className, Class clazz) {
        AnalyticsManager.getInstance().dispatchScreen(className, clazz);
    }

    /**
     * transactionDate goes to setPurchaseTime; the other values go to the
     * AdjustPlayStoreSubscription constructor unchanged.
     */
    public static void trackSubscription(long subscriptionPrice, String currency, String productId,
                                      String receipt, String purchaseToken, String verifiedState,
                                      long transactionDate) {
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                subscriptionPrice, currency, productId, receipt, purchaseToken, verifiedState);
        subscription.setPurchaseTime(transactionDate);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    public static void initSdks(App context) {
        // Both listeners are added before dispatchResume, so they are registered by the time the
        // resume is dispatched.
        AnalyticsManager.getInstance().addListener(new AdEvent.AdEventBuilder().build());
        AnalyticsManager.getInstance().addListener(new FirebaseAnalyticsImpl.AnalyticsFactory().create());
        AnalyticsManager.getInstance().dispatchResume(context);
    }

    private static void sendEvent(String place, Bundle bundle) {
        AnalyticsManager.getInstance().dispatchEvent(place, bundle);
    }

    /**
     * Copies only String, Integer, Long, Float and Boolean values; any other type or null is
     * dropped silently. For {"count": 3, "ratio": 0.5}, count becomes an int, but 0.5 autoboxes to
     * Double and is left out.
     */
    private static void sendEventWithParams(String place, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        Set<String> keys = params.keySet();
        for (String key: keys) {
            Object object =  params.get(key);
            if (object instanceof String) {
                bundle.putString(key, object.toString());
            } else if (object instanceof Integer) {
                bundle.putInt(key, (Integer) (object));
            } else if (object instanceof Long) {
                bundle.putLong(key, (Long) object);
            } else if (object instanceof Float) {
                bundle.putFloat(key, (Float) object);
            } else if (object instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) object);
            }
        }
        sendEvent(place, bundle);
    }
}
