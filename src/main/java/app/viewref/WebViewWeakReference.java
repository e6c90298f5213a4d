/*
 * Holds a WebView through a weak reference, so it does not keep it alive; get() returns null once
 * it is collected.
 */
package app.viewref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebViewWeakReference extends WeakReference<WebView> {

    public WebViewWeakReference(WebView r) {
        super(r);
    }
}
