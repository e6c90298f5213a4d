/*
 * Styles a URL span with a fixed color and optional underline, and on tap passes the view's
 * context, startValue, the latest current value and the URL to the supplied callback.
 */
package app.span

import android.content.Context
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

class ClickableUrlSpan(
    url: String,
    private val color: Int,
    private val underlineEnabled: Boolean,
    private val startValue: Int,
    private val onClick: (context: Context, long: Int, end: Int, url: String) -> Unit
) : URLSpan(url) {

    /**
     * Starts at startValue; onClick reads whatever setCurrentValue last stored.
     */
    private var currentValue:Int = startValue

    fun setCurrentValue(currentValue:Int){
        this.currentValue = currentValue
    }

    override fun onClick(widget: View) {
        val url = url
        onClick.invoke(widget.context, startValue, currentValue, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underlineEnabled
    }

}
