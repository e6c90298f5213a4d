/*
 * Glide decoder that turns a GifDecoder into a single Bitmap: it takes the next frame and wraps it
 * in a BitmapResource backed by the pool. It accepts every source and ignores the requested size
 * and options.
 */
package decode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;

public final class BitmapFileDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    private final BitmapPool pool;

    public BitmapFileDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height, Options options) {
        // Each call advances the GIF decoder by one frame.
        return BitmapResource.obtain(source.getNextFrame(), pool);
    }

    @Override
    public boolean handles(GifDecoder source, Options options) {
        return true;
    }
}
