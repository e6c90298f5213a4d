// Stands in for the Open Measurement SDK's weak WebView reference; it is the first commit's
// app.viewref.WebViewWeakReference under the name AdSession imports.
package reference;

import android.webkit.WebView;

import app.viewref.WebViewWeakReference;

/**
 * Holds the WebView weakly; get() may return null.
 */
public class WebViewReference extends WebViewWeakReference {

    public WebViewReference(WebView webView) {
        super(webView);
    }
}
