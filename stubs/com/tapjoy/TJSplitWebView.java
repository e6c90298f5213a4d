// Stand-in for the Tapjoy SDK's com.tapjoy.TJSplitWebView (not served by any registry); called members only.
package com.tapjoy;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** A layout holding Tapjoy's in-app browser. */
public class TJSplitWebView extends FrameLayout {

    /** The browser's web view. */
    public WebView b;

    public TJSplitWebView(Context context) {
        super(context);
    }
}
