// Stand-in for the Tapjoy SDK's campaign click region (not served by any registry); called members only.
package app.support;

import android.graphics.Rect;

/** A clickable region of a campaign and what a click does. */
public class ClickTag {

    /** The region's name, sent with the click event. */
    public String region;

    /** The area in layout units. */
    public Rect area;

    /** The link opened on a click, or null. */
    public String url;

    /** The action run on a click, or null. */
    public String action;

    /** The action's Base64 data. */
    public String actionData;

    /** Handed to the listener on a click. */
    public String payload;

    /** True if a click dismisses the campaign. */
    public boolean dismiss;
}
