// Stand-in for the Tapjoy SDK's GIF header (not served by any registry); called members only.
package support;

/** The parsed header of an animated image. */
public class ImageHeader {

    /** The number of frames. */
    public int frameCount;
}
