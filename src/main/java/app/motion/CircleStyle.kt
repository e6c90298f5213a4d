/*
 * Draws a circle centered on a point, whose radius grows linearly with the animation fraction up
 * to scale, and exposes the duration and interpolator required by SimpleAnimation.
 */
package app.motion

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class CircleStyle @JvmOverloads constructor(
    private val scale: Float,
    private val duration: Long = DEFAULT_DURATION,
    private val interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR
) : SimpleAnimation {

    companion object {
        /**
         * toMillis on a millisecond value returns it unchanged, so the default is 500.
         */
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }

    override fun getInterpolator(): TimeInterpolator {
        return interpolator
    }

    override fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint) {
        // With scale 40, fraction 0.5 gives radius 20 and fraction 0 gives radius 0.
        val radius = scale * fraction
        canvas.drawCircle(point.x, point.y, radius, paint)
    }

    override fun getDuration(): Long {
        return duration
    }

}
