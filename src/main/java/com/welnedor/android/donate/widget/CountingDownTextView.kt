package com.welnedor.android.donate.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time left of an offer as hh:mm:ss.cc and counts it down. Each tick sets the text and
 * passes it to the callback; the last call has over = true and text 00:00:00.00.
 */
class CountingDownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Total time to count down, in milliseconds; read when start is called. */
    var duration: Long = 0L

    /** True from start until the time is up or stop is called. */
    var counting: Boolean = false
        private set

    private var timer: CountDownTimer? = null

    /**
     * Starts counting down duration, updating every intervalTicks milliseconds.
     */
    fun start(intervalTicks: Int, callback: (text: String, over: Boolean) -> Unit) {
        timer?.cancel()
        counting = true
        update(duration, false, callback)
        timer = object : CountDownTimer(duration, intervalTicks.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                update(millisUntilFinished, false, callback)
            }

            override fun onFinish() {
                counting = false
                update(0L, true, callback)
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
        counting = false
    }

    private fun update(left: Long, over: Boolean, callback: (text: String, over: Boolean) -> Unit) {
        val s = format(left)
        text = s
        callback(s, over)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    private fun format(millis: Long): String {
        val totalSeconds = millis / 1000
        return String.format(
            Locale.US, "%02d:%02d:%02d.%02d",
            totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60, millis % 1000 / 10
        )
    }
}
