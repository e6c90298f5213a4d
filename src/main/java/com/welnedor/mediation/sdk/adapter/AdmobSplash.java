/*
 * Loads and shows an AdMob app-open ad as a splash placement. loadInternal reads an optional
 * orientation from the extras and requests the ad. When the ad arrives, the load callback stores
 * it in splashAd and attaches paid-event and full-screen callbacks, each of which maps an SDK
 * event onto an adapter state plus the matching base notification. show works only after a
 * successful load has set splashAd, and releaseInternal clears it, so a later show reports failure
 * until the next load.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welnedor.mediation.sdk.distribution.AdLog;

import revenue.LoadedAdInfo;

class AdmobSplash extends AdmobAdapter {
    /**
     * Set only by the load callback and cleared by releaseInternal; show treats null as not
     * loaded.
     */
    private AppOpenAd splashAd;

    public AdmobSplash(int id, String name, String pid, String type) {
        super(id, name, pid, type);
    }

    @Override
    public void loadInternal(final Context context, String unitId) {
        // The extra must be a String holding the Configuration constant, e.g. "2" gives
        // ORIENTATION_LANDSCAPE; a non-String value or unparsable text throws, is logged and
        // leaves the portrait default.
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (extras.containsKey("orientation")) {
            try {
                String param = (String) extras.get("orientation");
                if (null != param) {
                    orientation = Integer.parseInt(param);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain orientation error.", name, pid);
            }
        }
        // Only portrait and landscape are accepted; anything else falls back to portrait
        if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // The load result arrives asynchronously; a failure is passed on with AdMob's own error
        // code and message.
        AppOpenAd.load(context, unitId, createRequest(), orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                setState(ST_LOAD_FAILURE);
                onLoadFailure(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdLoaded(AppOpenAd loaded) {
                splashAd = loaded;
                // Each paid event is turned into a LoadedAdInfo of currency code, value in micros
                // and precision type, then handed to onPaidEvent.
                splashAd.setOnPaidEventListener(adValue -> {
                    LoadedAdInfo paidEvent = new LoadedAdInfo(adValue.getCurrencyCode(),
                            adValue.getValueMicros(),
                            adValue.getPrecisionType());
                    onPaidEvent(paidEvent);
                });
                // Attached before the load is reported, so every full-screen event of a later show
                // is caught; an impression only changes state and sends no notification.
                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                        setState(ST_IMPRESSION);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setState(ST_SHOW_SUCCESS);
                        onShowSuccess();
                    }
                });
                ResponseInfo responseInfo = loaded.getResponseInfo();
                String adapterClassName = responseInfo.getMediationAdapterClassName();
                // The mediation adapter class name can be null and is then logged as "unknown".
                AdLog.logInfo("%s on %s splash loaded, adapter: %s", pid, name, adapterClassName == null ? "unknown" : adapterClassName);
                // Success is reported only after both listeners are set, so a show called straight
                // from onLoadSuccess already has its callbacks in place.
                setState(ST_LOAD_SUCCESS);
                onLoadSuccess();
            }
        });
    }

    @Override
    public void releaseInternal() {
        splashAd = null;
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        if (splashAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + id + "," + name + "," + type + "> has not ready");
            return;
        }
        try {
            // Only exceptions thrown synchronously here are caught; showing and dismissal are
            // reported later through the full-screen callback.
            splashAd.show(activity);
        } catch (Exception e) {
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }
}
