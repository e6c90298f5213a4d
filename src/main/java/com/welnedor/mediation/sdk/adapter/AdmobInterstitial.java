/*
 * Wraps the Google Mobile Ads interstitial format as a mediation adapter. loadInternal first calls
 * release(), then either reports success at once (caching on and the pool already holds an ad for
 * this adapter) or requests a new ad. A loaded ad goes into the pool, or is kept in interstitialAd
 * with the shared fullScreenContentCallback and a paid-event listener attached. show uses the held
 * ad or polls the pool, and the callback turns the SDK's full-screen events into state changes and
 * listener calls. cacheAble only changes in setExtras, so the pool is bypassed until setExtras has
 * run.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welnedor.mediation.sdk.distribution.AdLog;

import java.util.Map;

import revenue.LoadedAdInfo;

class AdmobInterstitial extends AdmobAdapter {

    public AdmobInterstitial(int adapterId, String name, String pid, String type) {
        super(adapterId, name, pid, type);
    }

    /**
     * The ad kept outside the pool; it stays null when the pool accepted the loaded ad, and
     * releaseInternal sets it back to null.
     */
    private InterstitialAd interstitialAd;

    private void onAdLoadSuccess() {
        setState(ST_LOAD_SUCCESS);
        onLoadSuccess();
    }

    /**
     * Copy of isCacheAble() taken at the last setExtras call; false until then, so load and show
     * skip the pool.
     */
    private boolean cacheAble;

    @Override
    public void loadInternal(Context context, String unitId) {
        release();
        // A cached ad counts as loaded without any network request; the ad itself is only taken
        // from the pool later, in show.
        if (cacheAble && AdPoolManager.getInstance().haveAdCache(this)) {
            onAdLoadSuccess();
            return;
        }

        InterstitialAd.load(context, unitId, createRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Ads accepted by the pool are attached when they are polled in show()
                if (!cacheAble || !AdPoolManager.getInstance().put(AdmobInterstitial.this, interstitialAd)) {
                    // Reached when caching is off or put returned false; the ad is then held here
                    // and gets its callbacks now rather than at show time.
                    AdmobInterstitial.this.interstitialAd = interstitialAd;
                    interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    interstitialAd.setOnPaidEventListener(adValue -> AdmobInterstitial.this.onPaidEvent(new LoadedAdInfo(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType())));
                }

                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                // The mediation adapter class name may be null, which the log prints as "unknown".
                String provider = responseInfo.getMediationAdapterClassName();
                AdLog.logInfo("%s on %s interstitial loaded, adapter: %s", AdmobInterstitial.this.pid, AdmobInterstitial.this.name, provider == null ? "unknown" : provider);

                onAdLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error = loadAdError.getMessage();
                AdLog.logError("adapter<%s, %s> load failure: %d, %s", AdmobInterstitial.this.name, AdmobInterstitial.this.type, loadAdError.getCode(), error);
                // The state is set before the listener is told, so a listener reading the state
                // already sees ST_LOAD_FAILURE.
                setState(ST_LOAD_FAILURE);
                onLoadFailure(loadAdError.getCode(), error);
            }
        });
    }

    @Override
    public void releaseInternal() {
        interstitialAd = null;
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        super.setExtras(extras);
        // Recomputed on every setExtras call, so the latest extras decide whether later loads and
        // shows use the pool.
        cacheAble = isCacheAble();
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // Set before the readiness checks, so every failed attempt moves from ST_SHOWING to
        // ST_SHOW_FAILURE.
        setState(ST_SHOWING);
        if (interstitialAd == null) {
            if (cacheAble) {
                // Pooled ads carry no callbacks yet, so both are attached right after a successful
                // poll; poll may also return null, which falls through to the not-ready failure.
                interstitialAd = AdPoolManager.getInstance().poll(activity, this, InterstitialAd.class);
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    interstitialAd.setOnPaidEventListener(adValue -> AdmobInterstitial.this.onPaidEvent(new LoadedAdInfo(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType())));
                }
            }
        }

        if (interstitialAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }

        // Only exceptions thrown by show itself are caught here; failures the SDK reports later
        // arrive through onAdFailedToShowFullScreenContent.
        try {
            interstitialAd.show(activity);
        } catch (Exception e) {
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }

    /**
     * One instance serves held and pooled ads alike, so the adapter's state follows whichever ad
     * it showed.
     */
    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            setState(ST_SHOW_SUCCESS);
            onShowSuccess();
        }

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
        public void onAdImpression() {
            // An impression only updates the state; no listener method is called.
            setState(ST_IMPRESSION);
        }
    };
}
