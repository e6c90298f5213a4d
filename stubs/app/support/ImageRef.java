// Stand-in for the Tapjoy SDK's campaign image (not served by any registry); called members only.
package app.support;

import android.graphics.Bitmap;

import support.ImageHeader;

/** An image of a campaign, as bytes and as a bitmap. */
public class ImageRef {

    /** The decoded image, or null. */
    public Bitmap bitmap;

    /** The image's bytes, or null. */
    public byte[] bytes;

    /** The parsed header of an animated image, or null. */
    public ImageHeader header;

    /** Returns the decoded image, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
