/*
 * Looks up the device advertising ID through the Play services client and caches it in public
 * fields with a tracking-allowed flag.
 */
package app.ads.control;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdInfo {

    public String adId;
    public boolean adTrackingEnabled;

    public final Context context;

    public AdIdInfo(final Context context) {
        this.context = context;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isAdTrackingEnabled() {
        return adTrackingEnabled;
    }

    public boolean fetchAdvertisingId() {
        try {
            final AdvertisingIdClient.Info advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(context);

            adId = advertisingIdInfo.getId();
            // The flag is inverted, so tracking counts as enabled only when the user has not asked
            // to limit it.
            adTrackingEnabled = !advertisingIdInfo.isLimitAdTrackingEnabled();

            return true;
        } catch (Exception | Error ignored) {
        }

        // Any Exception or Error from the lookup ends here, and the fields keep their earlier
        // values.
        return false;
    }

}
