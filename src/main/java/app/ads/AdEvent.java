package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;

import app.event.AnalyticsListener;

/**
 * The purchase-side analytics backend. AnalyticsTracker registers it with AnalyticsManager, and
 * GoogleBillingClient finds it there to hand over its BillingClient and to report each consume and
 * acknowledge round. Ordinary events, screens and user properties are left to the other backends.
 */
public class AdEvent extends AnalyticsListener {
    private static final String TAG = "AdEvent";

    private BillingClient client;

    private AdEvent() {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void logEvent(String event, Bundle bundle) {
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

    /**
     * Keeps the billing client the app connected; a later call replaces it.
     */
    public void attachClient(BillingClient client) {
        this.client = client;
    }

    public void onConsume() {
        Log.i(TAG, "consume purchases, client attached: " + (client != null));
    }

    public void onAcknowledge() {
        Log.i(TAG, "acknowledge purchases, client attached: " + (client != null));
    }

    public static class AdEventBuilder extends AnalyticsListener.DefaultListener {
        public AnalyticsListener build() {
            return new AdEvent();
        }
    }
}
