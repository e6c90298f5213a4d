// Stand-in for Facebook Audience Network (com.facebook.ads): InterstitialAd, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

import java.util.EnumSet;

/** A full-screen ad, shown in AudienceNetworkActivity. */
public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The placement id is ignored in this stub; the real SDK requests ads for it.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    /**
     * Unlike the real SDK, which loads over the network and reports later, this stub calls
     * onAdLoaded before returning and never reports an error.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        destroyed = false;
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        AudienceNetworkActivity.current = this;
        Intent intent = new Intent(context, AudienceNetworkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    void onShown() {
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
    }

    void onClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    void onClosed() {
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Load settings of a full-screen ad. */
    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builds the load settings. */
    public static class InterstitialLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> flags) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
