// Stand-in for the Tapjoy SDK's animated image view (not served by any registry); called members only.
package com.tapjoy.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import support.ImageDecoder;

/** An image view that plays the frames of its decoder. */
public class AnimatedImageView extends q3_2 {

    /** Decodes the frames, or null. */
    public ImageDecoder decoder;

    /** True while the view is meant to show. */
    public boolean visible;

    /** True when a frame decode was asked for. */
    public boolean decodeRequested;

    /** True once the view was stopped for good. */
    public boolean stopped;

    /** Runs resetRunnable. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Clears the decoder. */
    public final Runnable resetRunnable = () -> decoder = null;

    public AnimatedImageView(Context context) {
        super(context);
    }

    /** Starts playing. */
    public void start() {
        b();
    }

    /** Stops playing. */
    public void stop() {
        c();
    }
}
