package com.solvavan.supersound.view.tablayout;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import z.c_2;

class TabAnimationHelper {
    static final Interpolator interpolator = new z.b_2();

    static {
        Interpolator interpolator2 = new LinearInterpolator();
        Interpolator interpolator3 = new z.a_2();
        Interpolator interpolator4 = new c_2();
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
