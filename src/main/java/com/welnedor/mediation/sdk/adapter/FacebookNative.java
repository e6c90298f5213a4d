/*
 * Loads an Audience Network native ad and renders it into one of three bundled layouts, chosen by
 * the style extra. loadInternal destroys any earlier ad, reads the style and loads the ad with all
 * media cached. The listener methods map SDK events onto adapter states and base notifications.
 * show validates the container and the ad, then renderCustomTemplate inflates the chosen layout,
 * fills its texts, adds the ad options view and registers the clickable views. Style 1 lays an
 * overlay over the activity's content view and keeps it in root, while the other styles replace
 * the container's children.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.welnedor.mediation.adapter.facebook.R;
import com.welnedor.mediation.sdk.distribution.MediationFrameLayout;
import com.welnedor.mediation.sdk.distribution.AdLog;

import java.util.ArrayList;
import java.util.List;

class FacebookNative extends FacebookAdapter implements NativeAdListener, MediationFrameLayout.WindowListener {
    /**
     * Stays 0 until an extra parses. It is never reset, so a later load without the extra keeps
     * the last value. Any value other than 1 or 2 uses large template 1.
     */
    private int style;
    private NativeAd nativeAd;
    /**
     * Assigned only when style 1 is shown; a click detaches it.
     */
    private MediationFrameLayout root;

    public FacebookNative(int id, String name, String pid, String type) {
        super(id, name, pid, type);
    }

    @Override
    public void loadInternal(Context context, String unitId) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // A null, non-String or unparsable value is logged or skipped and leaves style as it was.
        if (extras.containsKey("style")) {
            try {
                String param = (String) extras.get("style");
                if (null != param) {
                    style = Integer.parseInt(param);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain style error.", name, pid);
            }
        }
        nativeAd = new NativeAd(context, unitId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(this).withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build());
    }

    @Override
    public void onAdClicked(Ad ad) {
        // If the style-1 overlay is still attached, a click removes it from its parent before the
        // click is reported.
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(root);
            }
        }
        setState(ST_CLICKED);
        onClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        setState(ST_LOAD_SUCCESS);
        onLoadSuccess();
    }

    @Override
    public void onDismiss() {
        setState(ST_CLOSED);
        onClosed();
    }

    @Override
    public void onDisplay() {
        setState(ST_SHOW_SUCCESS);
        onShowSuccess();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        String message = error.getErrorMessage();
        setState(ST_LOAD_FAILURE);
        onLoadFailure(error.getErrorCode(), message);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        setState(ST_IMPRESSION);
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
    }

    @Override
    public void releaseInternal() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    protected MediationFrameLayout renderCustomTemplate(Context context, int id) {
        MediationFrameLayout frameLayout = new MediationFrameLayout(context);
        // The layout is inflated with frameLayout as the parent for its layout params but not
        // attached, and it is added at the end. Its root must be a NativeAdLayout, or the cast
        // throws.
        NativeAdLayout custom = (NativeAdLayout) LayoutInflater.from(context).inflate(id, frameLayout, false);
        ImageView icon = custom.findViewById(R.id.ad_icon);
        TextView headline = custom.findViewById(R.id.ad_headline);
        TextView body = custom.findViewById(R.id.ad_body);
        TextView advertiser = custom.findViewById(R.id.ad_advertiser);
        ViewGroup privacyContainer = custom.findViewById(R.id.ad_privacy_container);
        // If the ad options view cannot be created or added, the ad is rendered without it.
        try {
            AdOptionsView optionsView = new AdOptionsView(context, nativeAd, custom);
            privacyContainer.addView(optionsView);
        } catch (Exception ignored) {
        }
        MediaView mediaView = null;
        // If the lookup throws, mediaView stays null and is passed to registerViewForInteraction
        // as null.
        try {
            mediaView = custom.findViewById(R.id.ad_media);
        } catch (Exception ignored) {
        }
        Button cta = custom.findViewById(R.id.ad_cta);
        // The layout must contain the headline, advertiser, body and call-to-action views, or
        // setText throws, and show reports that as a show error.
        headline.setText(nativeAd.getAdHeadline());
        advertiser.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        cta.setText(nativeAd.getAdCallToAction());
        // Only the headline and the call-to-action button are registered as clickable; the icon
        // and media view are passed as their own arguments.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(headline);
        clickableViews.add(cta);
        nativeAd.registerViewForInteraction(custom, mediaView, icon, clickableViews);
        frameLayout.addView(custom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frameLayout;
    }

    protected MediationFrameLayout renderInterstitialTemplate(Context context) {
        MediationFrameLayout frameLayout = renderCustomTemplate(context, R.layout.facebook_interstitial_template);
        // Back removes the overlay from its parent and consumes the event; other keys, or a view
        // with no parent, fall through by returning false.
        frameLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ViewParent parent = v.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) parent;
                        group.removeView(v);
                        return true;
                    }
                }
                return false;
            }
        });
        // The interstitial layout must provide ad_close; the button only detaches the overlay and
        // sends no close notification itself.
        frameLayout.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewParent parent = frameLayout.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    group.removeView(frameLayout);
                }
            }
        });
        return frameLayout;
    }

    protected MediationFrameLayout renderLargeNativeTemplate1(Context context) {
        return renderCustomTemplate(context, R.layout.facebook_large_template_1);
    }

    protected MediationFrameLayout renderLargeNativeTemplate2(Context context) {
        return renderCustomTemplate(context, R.layout.facebook_large_template_2);
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        setState(ST_SHOWING);
        if (container == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("container is null");
            return;
        }
        // A load that is still running or has failed leaves isAdLoaded false, so the ad is
        // reported as not ready.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }
        if (nativeAd.isAdInvalidated()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> is invalidate");
            return;
        }
        try {
            int count;
            switch (style) {
                case 1: {
                    // Style 1 ignores the container and attaches to the window's
                    // android.R.id.content view at full width and wrapped height, though the
                    // earlier null check on the container still applies.
                    root = renderInterstitialTemplate(activity);
                    root.setCallback(this);
                    ViewGroup group = activity.getWindow().findViewById(android.R.id.content);
                    group.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case 2: {
                    MediationFrameLayout frameLayout = renderLargeNativeTemplate2(activity);
                    frameLayout.setCallback(this);
                    container.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Example: one old child plus the new layout gives a count of 2, so the loop
                    // removes index 0 once.
                    count = container.getChildCount();
                    // Keep only the newly added layout
                    for (int i = 0; i < count - 1; i++) {
                        container.removeViewAt(0);
                    }
                    break;
                }
                default: {
                    MediationFrameLayout frameLayout = renderLargeNativeTemplate1(activity);
                    frameLayout.setCallback(this);
                    container.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    count = container.getChildCount();
                    for (int i = 0; i < count - 1; i++) {
                        container.removeViewAt(0);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Rendering errors are caught here and reported as a show failure.
            setState(ST_SHOW_FAILURE);
            // The exception message is appended so the failure shows why rendering stopped.
            onShowFailure("adapter<" + name + "," + type + "> show error: " + e.getMessage());
        }
    }
}
