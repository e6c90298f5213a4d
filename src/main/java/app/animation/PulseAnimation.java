package app.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

/**
 * A ring that grows from one radius to another around the highlighted point and fades as it grows,
 * repeated from the start for as long as the highlight shows.
 */
public class PulseAnimation implements AnimationSpec {
    private static final long DURATION = 1000L;
    private final float fromRadius;
    private final float toRadius;
    private final int color;
    private final TimeInterpolator interpolator = new DecelerateInterpolator(1f);

    public PulseAnimation(float fromRadius, float toRadius, int color) {
        this.fromRadius = fromRadius;
        this.toRadius = toRadius;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float progress, Paint paint) {
        float radius = fromRadius + (toRadius - fromRadius) * progress;
        paint.setColor(color);
        paint.setAlpha((int) (255 * (1f - progress)));
        canvas.drawCircle(point.x, point.y, radius, paint);
    }

    @Override
    public long getDuration() {
        return DURATION;
    }

    @Override
    public int getRepeatMode() {
        return ValueAnimator.RESTART;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return interpolator;
    }
}
