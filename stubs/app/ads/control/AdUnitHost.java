// Stand-in for the Tapjoy SDK's ad-unit host interface (not served by any registry); called members only.
package app.ads.control;

import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

/** What an ad unit's bridge asks of the ad unit. */
public abstract class AdUnitHost {

    public abstract WebView getWebView();

    public abstract Context getContext();

    /** Returns the current volume and mute state. */
    public abstract Map getVolumeArgs();

    /** Pauses the video; returns true if one was playing. */
    public abstract boolean pauseVideo();
}
