// Stand-in for the Tapjoy SDK's com.tapjoy.TJWebView (not served by any registry); called members only.
package com.tapjoy;

import android.content.Context;
import android.webkit.WebView;

/** The web view an ad unit shows its content in. */
public class TJWebView extends WebView {

    public TJWebView(Context context) {
        super(context);
    }
}
