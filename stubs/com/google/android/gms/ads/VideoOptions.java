// Stand-in for Google Mobile Ads (com.google.android.gms.ads): VideoOptions, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** Video settings of a native ad; kept, not used. */
public class VideoOptions {
    VideoOptions() {
    }

    /** Builds the settings. */
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
