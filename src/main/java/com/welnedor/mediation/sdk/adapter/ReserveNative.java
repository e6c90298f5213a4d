/*
 * Loads one native ad from the reserve loader and renders it into a caller's container through an
 * inflated template. loadInternal destroys any held ad, reads the optional style extra and
 * requests a new ad with this object as listener. onAdLoaded stores the result, show binds it to
 * the template views, and releaseInternal destroys it. Listener callbacks and view click handlers
 * each set the adapter state before calling the matching base class report.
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

class ReserveNative extends ReserveAdapter implements ReserveNativeAd.Listener {

    /**
     * Set by onAdLoaded and cleared by loadInternal and releaseInternal; show reports not ready
     * while it is null.
     */
    private ReserveNativeAd nativeAd;
    /**
     * Template choice from the style extra: 3 selects template 3, and every other value, including
     * the initial 0, selects template 1.
     */
    private int style;

    public ReserveNative(int platform, String name, String pid, String type) {
        super(platform, name, pid, type);
    }

    @Override
    public void loadInternal(Context context, String unitId) {
        // At most one loaded ad is held; from here on, show reports not ready until the new load
        // succeeds.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (extras.containsKey("style")) {
            try {
                Object o = extras.get("style");
                if (o != null) {
                    // The extra must be a String of decimal digits; a non-String value or text
                    // such as "large" throws, is logged, and style keeps its earlier value.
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
        // The state is set before any check. Each early exit below switches it to ST_SHOW_FAILURE
        // before reporting the failure.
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
            // Inflated without attaching, so the later addView can supply match-parent width and
            // wrap-content height.
            final View adView = LayoutInflater.from(activity).inflate(layoutId, container, false);

            // The whole ad view is registered first; the media image and call-to-action button are
            // added as click views further down.
            nativeAd.registerView(adView);

            AdAsset.Image icon = nativeAd.getIcon();
            AppCompatImageView imageView = adView.findViewById(R.id.ad_icon);

            // A missing icon hides the icon view with GONE, so it takes no space.
            if (icon == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageURI(icon.getUri(activity));
            }

            TextView textView = adView.findViewById(R.id.ad_headline);
            textView.setText(nativeAd.getHeadline());

            textView = adView.findViewById(R.id.ad_body);
            textView.setText(nativeAd.getBody());

            // Only the first image is used; a null or empty array leaves the media view unbound
            // and unregistered.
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
            // Hiding makes the close and mark views INVISIBLE, so they keep their space; otherwise
            // tapping close only detaches the ad view from its parent, with no state change or
            // report.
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
                        // Unlike the close view, the exit view reports a close through ST_CLOSED
                        // and onClosed(true).
                        setState(ST_CLOSED);
                        onClosed(true);
                    }
                });
            }

            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 移除ViewGroup中之前添加的View
            for (int i = 0, c = container.getChildCount(); i < c - 1; i++) {
                // c is counted after the add, so c - 1 removals at index 0 leave only the new
                // view; two old children give c = 3 and two removals, and an empty container gives
                // none.
                container.removeViewAt(0);
            }
            onAdShown();
        } catch (Exception e) {
            // Any exception while binding or adding views ends as a show failure carrying the
            // exception message.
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
        // The ad is stored before success is reported, so a show started from onLoadSuccess finds
        // it ready.
        this.nativeAd = ad;
        AdLog.logInfo("%s on %s native loaded, adapter: %s", pid, name, "ReserveNative");
        setState(ST_LOAD_SUCCESS);
        onLoadSuccess();
    }
}
