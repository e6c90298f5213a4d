/*
 * Two Glide memory options: animation is enabled by default (false), and the decode format
 * defaults to DecodeFormat.DEFAULT. GifStreamDecoder.handles reads DISABLE_ANIMATION.
 */
package decode;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;

public final class GifOptions {
    public static final Option<DecodeFormat> DECODE_FORMAT;

    public static final Option<Boolean> DISABLE_ANIMATION;

    static {
        DISABLE_ANIMATION = Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
        DECODE_FORMAT = Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
    }
}
