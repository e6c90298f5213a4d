/*
 * Wraps a caller-supplied WebView in an ad session and turns JavaScript on first if it is off; a
 * null view is stored as is.
 */
package adsession;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewAdSession extends AdSession {
    @SuppressLint("SetJavaScriptEnabled")
    public WebViewAdSession(WebView webView) {
        super();

        if (webView != null && !webView.getSettings().getJavaScriptEnabled()) {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        setWebView(webView);
    }
}
