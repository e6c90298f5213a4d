// Stand-in for the Tapjoy SDK's layout item (not served by any registry); called members only.
package support;

import app.support.ImageRef;

/** One button of a layout screen: its images, place and size. */
public class LayoutItem {

    public ImageRef primaryImage;

    public ImageRef secondaryImage;

    public Length left = new Length();

    public Length top = new Length();

    public Length width = new Length();

    public Length height = new Length();

    /** The RelativeLayout rule placing the item across. */
    public int horizontalRule = 9;

    /** The RelativeLayout rule placing the item down. */
    public int verticalRule = 10;

    /** A length given in pixels or as fractions of the table's width and height. */
    public static class Length {

        public float pixels;

        public float ofWidth;

        public float ofHeight;

        /** Returns the length in pixels for a table of the size. */
        public float resolve(float tableWidth, float tableHeight) {
            return pixels + ofWidth * tableWidth + ofHeight * tableHeight;
        }
    }
}
