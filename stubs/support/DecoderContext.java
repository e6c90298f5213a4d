// Stand-in for the Tapjoy SDK's GIF decoder bitmap provider (not served by any registry).
package support;

/** Provides the decoder's bitmaps and arrays. */
public class DecoderContext {
}
