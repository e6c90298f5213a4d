package decode;

import android.graphics.Bitmap;

import bitmap.BitmapResource;
import com.bumptech.glide.load.ResourceDecoder;
import image.ImageSource;
import options.Options;
import pool.BitmapPool;
import resource.Resource;

/**
 * Wraps the bitmap an ImageSource already holds. Width, height and options are ignored, and every
 * source is accepted.
 */
public final class BitmapFileDecoder implements ResourceDecoder<ImageSource, Bitmap> {
    private final BitmapPool pool;

    public BitmapFileDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> decode(ImageSource source, int width, int height, Options options) {
        return BitmapResource.obtain(source.getBitmap(), pool);
    }

    @Override
    public boolean handles(ImageSource source, Options options) {
        return true;
    }
}
