// Stand-in for Facebook Audience Network (com.facebook.ads): AdOptionsView, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The ad choices slot; the stand-in draws nothing. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout) {
        super(context);
    }
}
