// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient
// (play-services-ads-identifier is not served by the registry); called members only.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/** Reads the device's advertising id; without Google Play services there is none. */
public class AdvertisingIdClient {

    /** Always fails: Google Play services is not part of this build. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }

    /** An advertising id and its limit-ad-tracking setting. */
    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
