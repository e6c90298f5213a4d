/*
 * Click listener that steps the TJSplitWebView's b member back one history entry when b.canGoBack
 * is true, and otherwise does nothing.
 */
package app.support;

import android.view.View;

import com.tapjoy.TJSplitWebView;

public final class WebBackClickListener implements View.OnClickListener
{

	public final TJSplitWebView webView;

	public WebBackClickListener(TJSplitWebView webView)
	{
		this.webView = webView;
	}

	@Override
	public final void onClick(View view)
	{
		if (webView.b.canGoBack())
		{
			webView.b.goBack();
		}
	}

}
