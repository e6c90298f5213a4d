/*
 * Contract for an animation that draws one frame onto a canvas at a given progress and reports its
 * duration, repeat mode and interpolator.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface AnimationSpec {

    void draw(Canvas canvas, PointF screenSize, float progress, Paint paint);

    long getDuration();

    int getRepeatMode();

    TimeInterpolator getInterpolator();
}
