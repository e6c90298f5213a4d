/*
 * Draws a rounded rectangle centered on a point, whose width and height scale linearly with the
 * animation fraction while the corner radius stays fixed, and exposes the duration and
 * interpolator required by SimpleAnimation, defaulting to 500 ms and a decelerating curve.
 */
package app.motion

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class RoundRectStyle @JvmOverloads constructor(
    private val height: Float,
    private val width: Float,
    private val cornerRadius: Float,
    private val duration: Long = DEFAULT_DURATION,
    private val interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR
) : SimpleAnimation {

    companion object {
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }

    override fun getInterpolator(): TimeInterpolator {
        return interpolator
    }

    override fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint) {
        // Using half extents keeps the rectangle centered: with width 100, height 40 and fraction
        // 0.5, halfWidth is 25 and halfHeight 10, giving a 50 by 20 rectangle around point.
        val halfWidth = width / 2f * fraction
        val halfHeight = height / 2f * fraction
        canvas.drawRoundRect(
            RectF(
                point.x - halfWidth,
                point.y - halfHeight,
                point.x + halfWidth,
                point.y + halfHeight
            ),
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    override fun getDuration(): Long {
        return duration
    }
}
