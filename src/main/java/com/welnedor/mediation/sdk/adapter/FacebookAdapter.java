/*
 * Shares one Audience Network SDK initialization among all Facebook adapter instances. The first
 * initialize call sets the debug options and data-processing options and starts SDK
 * initialization. Calls made while that is running are queued in the static pending list.
 * onInitialized then notifies every queued adapter once initialization succeeds. If the SDK is
 * already initialized, the listener is told at once.
 */
package com.welnedor.mediation.sdk.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.ReadyListener;

abstract class FacebookAdapter extends AdAdapter implements AudienceNetworkAds.InitListener {
    /**
     * These static flags are shared by every subclass instance: initializing blocks a second SDK
     * start, and initialized records a successful result.
     */
    private static boolean initializing = false;
    private static boolean initialized = false;
    /**
     * Adapters waiting for the result; the contains check adds each instance at most once.
     */
    private static final List<FacebookAdapter> pending = new ArrayList<>();
    private ReadyListener callback;

    public FacebookAdapter(int id, String name, String pid, String type) {
        super(id, name, pid, type);
    }

    @Override
    public final String getVersion() {
        return "6.16.0";
    }

    @Override
    public final void initialize(Context context, ReadyListener listener) {
        if (initialized || AudienceNetworkAds.isInitialized(context)) {
            listener.onReady(this);
            return;
        }
        // Stored per instance so that onInitialized can reach it, and a repeated call replaces the
        // earlier listener.
        this.callback = listener;
        if (!pending.contains(this)) pending.add(this);
        if (initializing) return;

        initializing = true;
        if (AdLog.isDebug()) {
            AdSettings.turnOnSDKDebugger(context);
            AdSettings.addTestDevice("bf8b681c-7d3c-4606-98d8-17e80e11f73c");
            AdSettings.addTestDevice("7fdafb0a-96bd-4baf-a045-7b9da4cb44c4");
        }
        // With privacy consent an empty option list is passed; without it, one option is set.
        if (isConsentPrivacy()) {
            AdSettings.setDataProcessingOptions(new String[]{});
        } else {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"});
        }
        // This instance is the init listener, but its onInitialized drains the shared list for all
        // waiting adapters.
        AudienceNetworkAds.buildInitSettings(context).withInitListener(this).initialize();
    }

    @Override
    public final void onInitialized(AudienceNetworkAds.InitResult result) {
        // On failure the pending list is kept and nobody is notified; the next initialize call
        // starts the SDK again, and on success those adapters are told as well.
        initializing = false;
        initialized = result != null && result.isSuccess();
        if (initialized) {
            // Copying and then clearing means callbacks run against an emptied shared list, so
            // nothing they do can change the list being looped over.
            List<FacebookAdapter> waiting = new ArrayList<>(pending);
            pending.clear();
            for (FacebookAdapter adapter : waiting) {
                if (adapter.callback != null) adapter.callback.onReady(adapter);
            }
        }
    }
}
