// Stand-in for Facebook Audience Network (com.facebook.ads): AudienceNetworkActivity, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The full-screen ad: a plain screen with the text "Ad"; a tap is a click, back closes it. */
public class AudienceNetworkActivity extends Activity {
    static InterstitialAd current;
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = current;
        current = null;
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> {
            if (ad != null) {
                ad.onClicked();
            }
        });
        setContentView(text);
        if (ad != null) {
            ad.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.onClosed();
            ad = null;
        }
    }
}
