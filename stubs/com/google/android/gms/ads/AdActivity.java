// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdActivity, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * The full-screen ad: a plain screen with the text "Ad". Opening it reports shown, impression,
 * paid and (for rewarded ads) the reward; a tap is a click; closing it reports the dismissal.
 */
public class AdActivity extends Activity {
    private static Callbacks pending;
    private Callbacks callbacks;

    /** Opens the screen for one full-screen ad, reporting to the given listeners (any may be null). */
    public static void start(Activity activity, FullScreenContentCallback callback, OnPaidEventListener paid,
                             OnUserEarnedRewardListener reward) {
        pending = new Callbacks(callback, paid, reward);
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks = pending;
        pending = null;
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        if (callbacks == null) {
            return;
        }
        FullScreenContentCallback callback = callbacks.callback;
        text.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAdClicked();
            }
        });
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (callbacks.paid != null) {
            callbacks.paid.onPaidEvent(new AdValue("USD", 1000, 1));
        }
        if (callbacks.reward != null) {
            callbacks.reward.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return "coins";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callbacks != null && callbacks.callback != null) {
            callbacks.callback.onAdDismissedFullScreenContent();
        }
        callbacks = null;
    }

    private static final class Callbacks {
        final FullScreenContentCallback callback;
        final OnPaidEventListener paid;
        final OnUserEarnedRewardListener reward;

        Callbacks(FullScreenContentCallback callback, OnPaidEventListener paid, OnUserEarnedRewardListener reward) {
            this.callback = callback;
            this.paid = paid;
            this.reward = reward;
        }
    }
}
