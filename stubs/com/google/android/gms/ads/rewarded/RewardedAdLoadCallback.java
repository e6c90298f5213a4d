// Stand-in for Google Mobile Ads (com.google.android.gms.ads): RewardedAdLoadCallback, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Told the result of a load of a RewardedAd. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
