// Stand-in for the maker's house-ad SDK (package "reserve"): ReserveNativeAd, as called by ReserveNative*.
// A plain ad with the headline "Ad"; clicks on registered views report onAdClicked.
package reserve;

import android.content.Context;
import android.view.View;

/** A loaded native house ad. */
public class ReserveNativeAd {
    /** Events of a house ad. */
    public interface Listener {
        void onAdLoaded(ReserveNativeAd ad);

        void onAdLoadFailed(int errorCode, String errorMsg);

        void onAdShown();

        void onAdShowFailed(int errorCode, String errorMsg);

        void onAdClicked();

        void onAdClosed();
    }

    private final Listener listener;

    ReserveNativeAd(Listener listener) {
        this.listener = listener;
    }

    public void registerView(View view) {
        registerClickView(view);
    }

    public void registerClickView(View view) {
        view.setOnClickListener(v -> listener.onAdClicked());
    }

    public AdAsset.Image getIcon() {
        return null;
    }

    public AdAsset.Image[] getImages() {
        return null;
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Ad";
    }

    public String getCallToAction(Context context) {
        return "Open";
    }

    public boolean shouldHideClose() {
        return false;
    }

    public void destroy() {
    }
}
