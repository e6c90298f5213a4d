// Stand-in for Google Mobile Ads (com.google.android.gms.ads): NativeAd, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** A plain native ad: headline and body "Ad", no icon or media. */
public class NativeAd {
    private final AdListener listener;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Reported by NativeAdView when the ad is on the screen. */
    void onImpression() {
        if (destroyed) {
            return;
        }
        if (listener != null) {
            listener.onAdImpression();
        }
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue("USD", 1000, 1));
        }
    }

    /** Reported by NativeAdView when a registered view is tapped. */
    void onClicked() {
        if (!destroyed && listener != null) {
            listener.onAdClicked();
        }
    }

    /** Told of each loaded native ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image of the ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
