// Stand-in for Google Mobile Ads (com.google.android.gms.ads): RewardItem, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad gives. */
public interface RewardItem {
    String getType();

    int getAmount();
}
