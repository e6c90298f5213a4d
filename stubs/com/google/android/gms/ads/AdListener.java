// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdListener, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** Told what a native ad does. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
