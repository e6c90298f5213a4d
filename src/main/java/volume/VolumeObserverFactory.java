/*
 * Builds a new VolumeObserver from the given handler, context, calculator and listener on each
 * call, and keeps nothing.
 */
package volume;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {

    public VolumeObserver createObserver(Handler handler, Context context, VolumeRatioCalculator calculator,
                                         VolumeListener listener) {
        return new VolumeObserver(handler, context, calculator, listener);
    }
}
