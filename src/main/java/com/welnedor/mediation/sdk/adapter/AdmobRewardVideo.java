/*
 * Loads and shows Google rewarded ads in one of two formats chosen by the "style" extra: 1 uses a
 * rewarded interstitial, any other value a plain rewarded ad. Each load path stores its ad in its
 * own field and attaches paid-event and full-screen callbacks before reporting load success. show
 * blocks repeat calls, checks the activity, then dispatches to the matching show method, whose
 * reward listener forwards type and amount to onRewarded. No ad pool is used here, and
 * releaseInternal does nothing.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.welnedor.mediation.sdk.distribution.AdLog;

import revenue.LoadedAdInfo;

class AdmobRewardVideo extends AdmobAdapter {
    public AdmobRewardVideo(int adapterId, String name, String pid, String type) {
        super(adapterId, name, pid, type);
    }

    /**
     * Filled only by style 1 loads.
     */
    private RewardedInterstitialAd interstitialAd;
    /**
     * Filled only by loads with any style other than 1.
     */
    private RewardedAd rewardedAd;
    /**
     * Defaults to 0, which selects the plain rewarded format.
     */
    private int style;

    @Override
    public void loadInternal(Context context, String unitId) {
        if (extras.containsKey("style")) {
            try {
                Object value = extras.get("style");
                if (value != null) {
                    // Same parsing as the native adapter: only a String holding an integer is
                    // accepted, and with the key absent the value from an earlier load is kept.
                    style = Integer.parseInt((String) value);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain style error.", name, AdmobRewardVideo.this.pid);
            }
        }

        // style is only assigned during load, so show dispatches to the same format this load
        // requested.
        if (style == 1) {
            loadRewardedInterstitial(context, unitId);
        } else {
            loadRewardedNormal(context, unitId);
        }
    }

    private void loadRewardedInterstitial(Context context, String unitId) {
        RewardedInterstitialAd.load(context, unitId, createRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd interstitialAd) {
                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                String provider = responseInfo.getMediationAdapterClassName();
                AdLog.logInfo("%s on %s rewarded interstitial loaded, adapter: %s", AdmobRewardVideo.this.pid, name, provider == null ? "unknown" : provider);
                // Stored before the callbacks are attached; the load is reported only after both
                // are in place.
                AdmobRewardVideo.this.interstitialAd = interstitialAd;
                interstitialAd.setOnPaidEventListener(adValue -> AdmobRewardVideo.this.onPaidEvent(new LoadedAdInfo(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType())));
                // A new callback is made per loaded ad; it has no impression handler, so rewarded
                // ads never set ST_IMPRESSION.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        setState(ST_CLOSED);
                        onClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        setState(ST_SHOW_FAILURE);
                        onShowFailure(adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setState(ST_SHOW_SUCCESS);
                        onShowSuccess();
                    }
                });
                setState(ST_LOAD_SUCCESS);
                onLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error = loadAdError.getMessage();
                AdLog.logError("adapter<%s, %s> load failure: %s", AdmobRewardVideo.this.name, AdmobRewardVideo.this.type, error);
                setState(ST_LOAD_FAILURE);
                onLoadFailure(loadAdError.getCode(), error);
            }
        });
    }

    private void loadRewardedNormal(Context context, String unitId) {
        RewardedAd.load(context, unitId, createRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error = loadAdError.getMessage();
                AdLog.logError("adapter<%s,%s> load failure: %s", AdmobRewardVideo.this.name, AdmobRewardVideo.this.type, error);
                setState(ST_LOAD_FAILURE);
                onLoadFailure(loadAdError.getCode(), error);
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Stored first, then callbacks attached, then success reported, so a listener
                // reacting to the load can already show the ad.
                rewardedAd = ad;
                final ResponseInfo responseInfo = ad.getResponseInfo();
                String provider = responseInfo.getMediationAdapterClassName();
                AdLog.logInfo("%s on %s rewarded loaded, adapter: %s", AdmobRewardVideo.this.pid, name, provider == null ? "unknown" : provider);
                ad.setOnPaidEventListener(adValue -> AdmobRewardVideo.this.onPaidEvent(new LoadedAdInfo(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType())));
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        setState(ST_CLOSED);
                        onClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        setState(ST_SHOW_FAILURE);
                        onShowFailure(adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setState(ST_SHOW_SUCCESS);
                        onShowSuccess();
                    }
                });
                setState(ST_LOAD_SUCCESS);
                onLoadSuccess();
            }
        });
    }

    @Override
    public void releaseInternal() {
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // A show has already been started for this ad
        if (getState() >= ST_SHOWING) {
            return;
        }

        // Every state set from here on (ST_SHOWING, ST_SHOW_SUCCESS, ST_SHOW_FAILURE, ST_CLOSED)
        // is at least ST_SHOWING. Repeat calls therefore return early until a load sets
        // ST_LOAD_SUCCESS or ST_LOAD_FAILURE again.
        setState(ST_SHOWING);
        // The null check comes first so isFinishing and isDestroyed are never called on a null
        // activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("activity is finishing or destroyed");
            return;
        }

        if (style == 1) {
            showRewardedInterstitial(activity, container);
        } else {
            showRewardedNormal(activity, container);
        }
    }

    private void showRewardedInterstitial(Activity activity, ViewGroup container) {
        // Only this format's field is checked, so style 1 fails as not ready even if a plain
        // rewarded ad happens to be held.
        if (interstitialAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }

        try {
            interstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The SDK's reward type and amount are forwarded unchanged.
                    AdmobRewardVideo.this.onRewarded(rewardItem.getType(), rewardItem.getAmount());
                }
            });
        } catch (Exception e) {
            // An exception from show becomes a show failure, and the state moves from ST_SHOWING to
            // ST_SHOW_FAILURE.
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }

    private void showRewardedNormal(Activity activity, ViewGroup container) {
        // A null field means no plain rewarded ad has loaded yet, reported as not ready.
        if (rewardedAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }
        try {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdmobRewardVideo.this.onRewarded(rewardItem.getType(), rewardItem.getAmount());
                }
            });
        } catch (Exception e) {
            // As in the interstitial path, an exception thrown by show moves the state from
            // ST_SHOWING to ST_SHOW_FAILURE.
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }
}
