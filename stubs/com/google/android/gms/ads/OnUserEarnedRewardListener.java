// Stand-in for Google Mobile Ads (com.google.android.gms.ads): OnUserEarnedRewardListener, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told the reward of a rewarded ad. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
