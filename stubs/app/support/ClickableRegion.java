// Stand-in for the Tapjoy SDK's clickable region of ad content (not served by any registry).
package app.support;

import android.graphics.Rect;

/** A region of ad content and what a click on it does. */
public class ClickableRegion {

    public final Rect region;
    public final String value;
    public final boolean dismiss;
    public final String url;
    public final String redirectUrl;
    public final String adContent;
    public final Payload payload;

    public ClickableRegion(Rect region, String value, boolean dismiss, String url, String redirectUrl,
            String adContent, Payload payload) {
        this.region = region;
        this.value = value;
        this.dismiss = dismiss;
        this.url = url;
        this.redirectUrl = redirectUrl;
        this.adContent = adContent;
        this.payload = payload;
    }
}
