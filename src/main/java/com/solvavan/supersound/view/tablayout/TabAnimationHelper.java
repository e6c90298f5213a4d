package com.solvavan.supersound.view.tablayout;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

class TabAnimationHelper {
    static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    static {
        Interpolator interpolator2 = new LinearInterpolator();
        Interpolator interpolator3 = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
        Interpolator interpolator4 = new LinearOutSlowInInterpolator();
        Interpolator interpolator5 = new DecelerateInterpolator();
    }

    TabAnimationHelper() {
    }

    /**
     * Rounded linear interpolation: fraction 0 gives startValue and 1 gives endValue. Example:
     * lerp(10, 20, 0.25f) = 10 + round(2.5) = 13.
     */
    static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
