/*
 * Contract for an animation that draws a frame at a given progress and reports its duration and
 * interpolator, with no repeat mode.
 */
package app.motion;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface SimpleAnimation {

    void draw(Canvas canvas, PointF screenSize, float progress, Paint paint);

    long getDuration();

    TimeInterpolator getInterpolator();

}
