/*
 * Shares one fast-out-slow-in interpolator and linearly interpolates integers, rounding the step;
 * for example, lerp(10, 20, 0.25f) gives 10 + round(2.5) = 13.
 */
package com.solvavan.supersound.view.tablayout;

import android.view.animation.Interpolator;

class TabAnimationHelper {
    static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    TabAnimationHelper() {
    }

    static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
