// Stand-in for Facebook Audience Network (com.facebook.ads): NativeAdBase, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

import android.content.Context;

/** A native ad with text assets "Ad". */
public abstract class NativeAdBase implements Ad {
    /** What media to cache on load. */
    public enum MediaCacheFlag {
        NONE, ALL
    }

    protected NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    protected NativeAdBase(Context context, String placementId) {
    }

    public NativeLoadAdConfig.Builder buildLoadAdConfig() {
        return new NativeLoadAdConfig.Builder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        destroyed = false;
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdHeadline() {
        return "Ad";
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Ad";
    }

    public String getAdCallToAction() {
        return "Open";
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

    /** Load settings of a native ad. */
    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }

        /** Builds the load settings. */
        public static class Builder {
            private NativeAdListener listener;

            public Builder withAdListener(NativeAdListener listener) {
                this.listener = listener;
                return this;
            }

            public Builder withMediaCacheFlag(MediaCacheFlag flag) {
                return this;
            }

            public NativeLoadAdConfig build() {
                return new NativeLoadAdConfig(listener);
            }
        }
    }
}
