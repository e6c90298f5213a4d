// Stand-in for the Tapjoy SDK's campaign button (not served by any registry); called members only.
package app.support;

import android.graphics.Point;

/** A button image and its offset in each orientation. */
public class ImagePair {

    public ImageRef image;

    public Point landscapeOffset;

    public Point portraitOffset;
}
