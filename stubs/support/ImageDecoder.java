// Stand-in for the Tapjoy SDK's GIF decoder (not served by any registry); called members only.
package support;

import java.nio.ByteBuffer;

/** Decodes the frames of an animated image. */
public class ImageDecoder {

    /** The header of the image being decoded. */
    public ImageHeader header;

    /** The index of the current frame, -1 before the first. */
    public int framePointer = -1;

    private ByteBuffer data;

    public ImageDecoder(DecoderContext context) {
    }

    /** Sets the image to decode. */
    public void setData(ImageHeader header, ByteBuffer data) {
        if (header == null || data == null) {
            throw new IllegalArgumentException("No image to decode");
        }
        this.header = header;
        this.data = data;
        this.framePointer = -1;
    }
}
