package app.support;

import com.tapjoy.internal.q3_2;

// Applies the view's bitmap unless it has been recycled
public final class BitmapApplier implements Runnable {

	public final q3_2 imageView;

	public BitmapApplier(q3_2 imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public final void run()
	{
		// Skips a missing or recycled bitmap, since drawing a recycled bitmap throws.
		if (imageView.c != null && !imageView.c.isRecycled()) {
			imageView.setImageBitmap(imageView.c);
		}
	}

}
