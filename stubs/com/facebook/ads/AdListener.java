// Stand-in for Facebook Audience Network (com.facebook.ads): AdListener, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

/** Events of an ad. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
