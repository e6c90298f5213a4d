// Stand-in for Google Mobile Ads (com.google.android.gms.ads): NativeAdOptions, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Native ad settings; kept, not used. */
public class NativeAdOptions {
    NativeAdOptions() {
    }

    /** Builds the settings. */
    public static class Builder {
        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
