/*
 * Loads and shows an Audience Network interstitial. loadInternal destroys any earlier ad, creates
 * a new one and loads it with all cache flags and this object as the listener. The listener
 * methods turn SDK events into adapter states and base notifications. show checks that the ad is
 * loaded and not invalidated before displaying it.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitial extends FacebookAdapter implements InterstitialAdListener {
    private InterstitialAd interstitialAd;

    public FacebookInterstitial(int id, String name, String pid, String type) {
        super(id, name, pid, type);
    }

    @Override
    public void loadInternal(Context context, String unitId) {
        // The previous instance is destroyed before the field is overwritten, so it is not left
        // holding resources.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, unitId);
        // CacheFlag.ALL asks the SDK to cache every asset type; the outcome arrives through
        // onAdLoaded or onError.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(this).withCacheFlags(CacheFlag.ALL).build());
    }

    @Override
    public void onAdClicked(Ad ad) {
        setState(ST_CLICKED);
        onClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        setState(ST_LOAD_SUCCESS);
        onLoadSuccess();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The SDK's error code and message are passed on unchanged as a load failure.
        String message = error.getErrorMessage();
        setState(ST_LOAD_FAILURE);
        onLoadFailure(error.getErrorCode(), message);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        setState(ST_CLOSED);
        onClosed();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        setState(ST_SHOW_SUCCESS);
        onShowSuccess();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // An impression only updates state; no base notification is sent.
        setState(ST_IMPRESSION);
    }

    @Override
    public void releaseInternal() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        setState(ST_SHOWING);
        // A load that is still running or has failed leaves isAdLoaded false, so both cases count
        // as not ready.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }
        // An invalidated ad is reported as a show failure instead of being shown.
        if (interstitialAd.isAdInvalidated()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> is invalidate");
            return;
        }
        try {
            // Displaying and dismissal arrive later through the listener; only exceptions thrown
            // synchronously are handled here.
            interstitialAd.show();
        } catch (Exception e) {
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }
}
