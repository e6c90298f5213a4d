/*
 * Requests a native ad from the reserve loader and, on show, fills a template layout with its
 * assets and places it as the only child of the given container. A load first destroys the
 * previous ad and parses the style extra, then the loader calls back into the listener methods
 * here. onAdLoaded keeps the ad for show, and releaseInternal destroys it. Every callback and
 * click handler records a state before invoking the base class report.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import reserve.AdAsset;
import reserve.ReserveNativeAd;

import com.welnedor.mediation.adapter.reserve.R;
import com.welnedor.mediation.sdk.distribution.AdLog;

class ReserveNativeExpress extends ReserveAdapter implements ReserveNativeAd.Listener {

    /**
     * Null before the first load completes and after a reload starts or a release; show checks
     * this to decide readiness.
     */
    private ReserveNativeAd nativeAd;
    /**
     * Parsed from the style extra; the value 3 means template 3, and any other, including the
     * default 0, means template 1.
     */
    private int style;

    public ReserveNativeExpress(int platform, String name, String pid, String type) {
        super(platform, name, pid, type);
    }

    @Override
    public void loadInternal(Context context, String unitId) {
        // Only one ad is kept; show fails as not ready until onAdLoaded supplies a replacement.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (extras.containsKey("style")) {
            try {
                Object o = extras.get("style");
                if (o != null) {
                    // Needs a String holding an integer; a number object or non-numeric text
                    // throws, gets logged, and the earlier style stays in effect.
                    style = Integer.parseInt((String) o);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain style error.", name, pid);
            }
        }
        getAdLoader().loadNativeAd(getAdRequest(context, unitId), this);
    }


    @Override
    public void show(final Activity activity, ViewGroup container) {
        // State ST_SHOWING is set first. Every failed check below replaces it with ST_SHOW_FAILURE.
        setState(ST_SHOWING);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("activity is finishing or destroyed");
            return;
        }
        if (container == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("container is null");
            return;
        }
        if (nativeAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }
        try {
            int layoutId = style == 3 ? R.layout.reserve_large_template_3 : R.layout.reserve_large_template_1;
            // attachToRoot is false so the view can be added below with its own layout params.
            final View adView = LayoutInflater.from(activity).inflate(layoutId, container, false);

            // Registration of the root view happens before any asset is bound; the image and
            // button are registered as click views afterwards.
            nativeAd.registerView(adView);

            AdAsset.Image icon = nativeAd.getIcon();
            AppCompatImageView imageView = adView.findViewById(R.id.ad_icon);
            // GONE removes the icon slot from the layout when the ad has no icon.
            if (icon == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageURI(icon.getUri(activity));
            }
            TextView textView = adView.findViewById(R.id.ad_headline);
            textView.setText(nativeAd.getHeadline());
            textView = adView.findViewById(R.id.ad_body);
            textView.setText(nativeAd.getBody());

            // Takes the first image only; when there is none, the media view is neither filled nor
            // made clickable.
            AdAsset.Image image = nativeAd.getImages() == null || nativeAd.getImages().length == 0 ? null : nativeAd.getImages()[0];
            if (image != null) {
                AppCompatImageView cardView = adView.findViewById(R.id.mediaView);
                cardView.setImageURI(image.getUri(activity));
                nativeAd.registerClickView(cardView);
            }
            Button exit = adView.findViewById(R.id.ad_cta);
            if (exit != null) {
                exit.setText(nativeAd.getCallToAction(activity));
                nativeAd.registerClickView(exit);
            }
            boolean isClose = nativeAd.shouldHideClose();
            View view = adView.findViewById(R.id.ad_close);
            // With hiding on, the close and mark views turn INVISIBLE and still occupy space; with
            // it off, close just removes the ad view from its parent and reports nothing.
            if (isClose) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                view = adView.findViewById(R.id.ad_mark);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewParent parent = adView.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(adView);
                            }
                        }
                    });
                }
            }
            view = adView.findViewById(R.id.exit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The exit view, not the close view, is what reports a close, by setting
                        // ST_CLOSED and calling onClosed(true).
                        setState(ST_CLOSED);
                        onClosed(true);
                    }
                });
            }
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Remove the views added before, keeping only the new one
            for (int i = 0, c = container.getChildCount(); i < c - 1; i++) {
                // The count includes the new view, so removing c - 1 views from index 0 keeps only
                // it; a container holding one old view gives c = 2 and one removal.
                container.removeViewAt(0);
            }
            onAdShown();
        } catch (Exception e) {
            // Exceptions from binding or adding views turn into a show failure with the
            // exception's message.
            AdLog.logWarningWithThrowable(e, "show admob native ad error");
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }

    @Override
    public void releaseInternal() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void onAdClicked() {
        setState(ST_CLICKED);
        onClicked();
    }

    public void onAdClosed() {
        onClosed();
    }

    public void onAdLoadFailed(int errorCode, String errorMsg) {
        setState(ST_LOAD_FAILURE);
        onLoadFailure(errorCode, errorMsg);
    }

    public void onAdShowFailed(int errorCode, String errorMsg) {
        setState(ST_SHOW_FAILURE);
        onShowFailure(errorMsg);
    }

    public void onAdShown() {
        setState(ST_SHOW_SUCCESS);
        onShowSuccess();
    }

    @Override
    public void onAdLoaded(ReserveNativeAd ad) {
        // The ad is kept before ST_LOAD_SUCCESS and onLoadSuccess, so a show triggered by that
        // report sees it.
        this.nativeAd = ad;
        AdLog.logInfo("%s on %s native loaded, adapter: %s", pid, name, "ReserveNative");
        setState(ST_LOAD_SUCCESS);
        onLoadSuccess();
    }
}
