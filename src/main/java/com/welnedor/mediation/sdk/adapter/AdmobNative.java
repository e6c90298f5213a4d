/*
 * Loads Google native ads and renders them into views for the mediation layer. loadInternal
 * destroys any held ad and reports success at once when the pool has an ad for this adapter.
 * Otherwise it reads the "style" extra and builds an AdLoader on the TaskExecutor, and
 * onNativeAdLoaded then puts the result into the pool or keeps it. show takes the held or pooled
 * ad and, by style, either overlays a full-screen template on the activity's content view or
 * inflates one of three large layouts into the caller's container. The root MediationFrameLayout
 * reports back through onDisplay and onDismiss, which signal show success and close.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import v89.solvavan.supersound.R;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.MediationFrameLayout;

import app.download.EventBus;
import app.download.TaskExecutor;

import revenue.LoadedAdInfo;

class AdmobNative extends AdmobAdapter implements NativeAd.OnNativeAdLoadedListener, MediationFrameLayout.WindowListener {

    public AdmobNative(int adapterId, String name, String pid, String type) {
        super(adapterId, name, pid, type);
    }

    private void onAdLoaded() {
        setState(ST_LOAD_SUCCESS);
        onLoadSuccess();
    }

    /**
     * The view built by the latest show; it is the WindowListener target for onDisplay and
     * onDismiss.
     */
    private MediationFrameLayout root;
    private NativeAd nativeAd;
    /**
     * Layout choice: 1 selects the overlay template, 2 and 3 select large templates 2 and 3, any
     * other value including the default 0 selects large template 1.
     */
    private int style;

    @Override
    public void loadInternal(Context context, final String unitId) {
        // A native ad is destroyed, not just dropped, before another load starts.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        // The pool is consulted on every load; unlike the interstitial adapter, no cache setting
        // is checked here.
        if (AdPoolManager.getInstance().haveAdCache(this)) {
            onAdLoaded();
            return;
        }

        // style is only assigned when the key is present and parses, so otherwise it keeps its
        // value from an earlier load.
        if (extras.containsKey("style")) {
            try {
                Object value = extras.get("style");
                if (value != null) {
                    // The extra must be a String holding an integer: "2" yields 2, while an
                    // Integer value throws ClassCastException, which is caught and logged with
                    // style unchanged.
                    style = Integer.parseInt((String) value);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain style error.", name, AdmobNative.this.pid);
            }
        }
        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        // The loader is built off the calling thread, the request is issued through the handler
        TaskExecutor.getInstance().execute(() -> {
            // This adapter is the native listener, so a loaded ad arrives at onNativeAdLoaded,
            // while failures, clicks, closes and impressions come through the AdListener below.
            AdLoader loader = new AdLoader.Builder(context, unitId)
                    .forNativeAd(AdmobNative.this)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            setState(ST_CLICKED);
                            onClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            // Unlike a click, a close calls onClosed without changing the state.
                            onClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            String error = loadAdError.getMessage();
                            AdLog.logError("adapter<%s, %s> load failure: %s", AdmobNative.this.name, AdmobNative.this.type, error);
                            setState(ST_LOAD_FAILURE);
                            onLoadFailure(loadAdError.getCode(), error);
                        }

                        @Override
                        public void onAdImpression() {
                            setState(ST_IMPRESSION);
                        }
                    })
                    .withNativeAdOptions(options)
                    .build();

            // createRequest runs inside the posted task, so the request is built only when the
            // handler runs it.
            EventBus.getHandler().post(() -> loader.loadAd(createRequest()));
        });
    }

    @Override
    public void releaseInternal() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        setState(ST_SHOWING);
        // A container is required for every style, even style 1, which attaches to the activity's
        // content view instead.
        if (container == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("container is null");
            return;
        }

        if (nativeAd == null) {
            // The pool is polled only when no ad is held from the load; a null result leads to the
            // not-ready failure below.
            nativeAd = AdPoolManager.getInstance().poll(activity, this, NativeAd.class);
        }
        if (nativeAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }
        try {
            if (style == 1) {
                // The overlay is added to the activity's android.R.id.content view, so it covers
                // the screen regardless of where the caller's container sits.
                root = renderInterstitialTemplate(activity);
                root.setCallback(this);
                Window window = activity.getWindow();
                ViewGroup content = window.findViewById(android.R.id.content);
                content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                int layoutId = R.layout.admob_large_template_1;
                if (style == 2) {
                    layoutId = R.layout.admob_large_template_2;
                } else if (style == 3) {
                    layoutId = R.layout.admob_large_template_3;
                }

                root = renderCustomTemplate(activity, layoutId);

                // The exit button is optional in the layout; when present, a tap sets ST_CLOSED
                // and calls onClosed(true).
                View exitBtn = root.findViewById(R.id.exit);
                if (exitBtn != null) {
                    exitBtn.setOnClickListener(v -> {
                        setState(ST_CLOSED);
                        onClosed(true);
                    });
                }

                root.setCallback(this);
                container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Remove the views added before, keeping only the new ad
                int childCount = container.getChildCount();
                // childCount is read once before removing. Example: two old views plus the new
                // root give 3, so index 0 is removed twice and only the root, added last, remains.
                for (int i = 0; i < childCount - 1; i++) {
                    container.removeViewAt(0);
                }
            }
        } catch (Exception e) {
            // Any failure while inflating, casting or attaching is reported as a show failure
            // instead of escaping show.
            AdLog.logWarningWithThrowable(e, "show admob native ad error");
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }

    /**
     * Reads the nativeAd field, so it must only run after show has set it. The layout is inflated
     * against root without attaching, and is added at the end with full width and wrapped height.
     * Each asset view is looked up by fixed id; missing views are skipped by the null checks.
     */
    protected MediationFrameLayout renderCustomTemplate(Context context, int layoutId) {
        MediationFrameLayout root = new MediationFrameLayout(context);
        // Clickable and focusable in touch mode so the root can take focus and receive key events,
        // which the Back handling in renderInterstitialTemplate depends on.
        root.setClickable(true);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layoutId, root, false);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setBodyView(adView.findViewById(R.id.ad_body));

        adView.setCallToActionView(adView.findViewById(R.id.ad_cta));

        adView.setIconView(adView.findViewById(R.id.ad_icon));

        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        TextView headline = (TextView) adView.getHeadlineView();
        if (headline != null) {
            headline.setText(nativeAd.getHeadline());
        }
        MediaContent mediaContent = nativeAd.getMediaContent();
        if (mediaContent != null) {
            mediaView = adView.getMediaView();
            if (mediaView != null) {
                mediaView.setMediaContent(mediaContent);
            }
        }

        // Registers the ad with the view; body, call to action and icon are filled in after this.
        adView.setNativeAd(nativeAd);

        View bodyView = adView.getBodyView();
        if (bodyView != null) {
            String bodyText = nativeAd.getBody();
            if (bodyText == null) {
                // INVISIBLE rather than GONE, so a missing asset keeps its space in the layout.
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                TextView body = (TextView) adView.getBodyView();
                body.setText(bodyText);
            }
        }

        Button callToAction = (Button) adView.getCallToActionView();

        if (callToAction != null) {
            String callToActionString = nativeAd.getCallToAction();
            if (callToActionString == null) {
                callToAction.setVisibility(View.INVISIBLE);
            } else {
                callToAction.setVisibility(View.VISIBLE);
                callToAction.setText(callToActionString);
            }
        }


        ImageView iconView = (ImageView) adView.getIconView();
        if (iconView != null) {
            NativeAd.Image image = nativeAd.getIcon();
            if (image == null) {
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(image.getDrawable());
            }
        }

        root.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    protected MediationFrameLayout renderInterstitialTemplate(Context context) {
        // Reuses the custom renderer with the interstitial layout, then adds Back-key and
        // close-button handling that detach the overlay.
        final MediationFrameLayout root = renderCustomTemplate(context, R.layout.admob_interstitial_template);
        root.setOnKeyListener((v, keyCode, event) -> {
            // The check is on keyCode alone, so both key down and key up reach it; the first
            // removes the view and consumes the key, and the second finds no ViewGroup parent and
            // returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(v);
                    return true;
                }
            }
            return false;
        });

        // The close button detaches the root the same way Back does.
        root.findViewById(R.id.ad_close).setOnClickListener(view1 -> {
            ViewParent parent = root.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(root);
            }
        });
        return root;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // put is always tried first, and only an ad the pool rejects is kept in the field; the
        // paid-event listener is attached in both cases.
        if (!AdPoolManager.getInstance().put(AdmobNative.this, nativeAd)) {
            this.nativeAd = nativeAd;
        }
        nativeAd.setOnPaidEventListener(adValue -> AdmobNative.this.onPaidEvent(new LoadedAdInfo(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType())));

        ResponseInfo responseInfo = nativeAd.getResponseInfo();
        // A null adapter class name is logged as "unknown".
        String provider = responseInfo.getMediationAdapterClassName();
        AdLog.logInfo("%s on %s native loaded, adapter: %s", pid, name, provider == null ? "unknown" : provider);

        onAdLoaded();
    }

    @Override
    public void onDisplay() {
        // Called by the root MediationFrameLayout through WindowListener, so show success is
        // reported by the view, not by show.
        setState(ST_SHOW_SUCCESS);
        onShowSuccess();
    }

    @Override
    public void onDismiss() {
        onClosed();
    }
}
