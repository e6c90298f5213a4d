// Stand-in for Google Mobile Ads (com.google.android.gms.ads): InterstitialAdLoadCallback, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Told the result of a load of a InterstitialAd. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
