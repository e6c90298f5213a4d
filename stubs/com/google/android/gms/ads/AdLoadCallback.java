// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdLoadCallback, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** Told the result of a load of a full-screen ad. */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
