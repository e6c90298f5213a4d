/*
 * Loads and shows an Audience Network banner view. loadInternal destroys any previous AdView,
 * picks a size from the width and height extras, and starts a load with this object as the
 * listener. The listener methods map SDK events onto adapter states and base notifications. show
 * wraps the loaded view in a MediationFrameLayout whose WindowListener callbacks, onDisplay and
 * onDismiss, report showing and closing. It then makes that layout the container's only child.
 */
package com.welnedor.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.welnedor.mediation.sdk.distribution.MediationFrameLayout;
import com.welnedor.mediation.sdk.distribution.AdLog;

class FacebookBanner extends FacebookAdapter implements AdListener, MediationFrameLayout.WindowListener {
    private AdView bannerAd;

    public FacebookBanner(int id, String name, String pid, String type) {
        super(id, name, pid, type);
    }

    @Override
    public void loadInternal(Context context, String unitId) {
        // A reload destroys the old view before a new one replaces it.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Both extras are Strings. A missing, null, unparsable or non-positive value falls back to
        // 320 wide and 90 high, e.g. width "0" becomes 320.
        int width = 0;
        if (extras.containsKey("width")) {
            try {
                String param = (String) extras.get("width");
                if (null != param) {
                    width = Integer.parseInt(param);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain width error.", name, pid);
            }
        }
        int height = 0;
        if (extras.containsKey("height")) {
            try {
                String param = (String) extras.get("height");
                if (null != param) {
                    height = Integer.parseInt(param);
                }
            } catch (Exception e) {
                AdLog.logWarningWithThrowable(e, "%s on %s obtain width error.", name, pid);
            }
        }
        if (width <= 0) {
            AdLog.logDebug("adapter<%s,%s> width unspecified", name, type);
            width = 320;
        }
        if (height <= 0) {
            AdLog.logDebug("adapter<%s,%s> height unspecified", name, type);
            height = 90;
        }
        AdSize size;
        try {
            // If building the requested size or the view throws, the fixed BANNER_HEIGHT_90 size
            // is used instead.
            size = AdSize.fromWidthAndHeight(width, height);
            bannerAd = new AdView(context, unitId, size);
        } catch (Exception e) {
            size = AdSize.BANNER_HEIGHT_90;
            bannerAd = new AdView(context, unitId, size);
        }
        // The result comes back through onAdLoaded or onError on this object.
        bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(this).build());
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
        // Any error reported to this listener is treated as a load failure and carries the SDK's
        // code and message.
        String message = error.getErrorMessage();
        setState(ST_LOAD_FAILURE);
        onLoadFailure(error.getErrorCode(), message);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        setState(ST_IMPRESSION);
    }

    @Override
    public void releaseInternal() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // The checks run in order (container, loaded view, invalidation), and each failure ends
        // the call in the show-failure state.
        setState(ST_SHOWING);
        if (container == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("container is null");
            return;
        }
        if (bannerAd == null) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return;
        }
        if (bannerAd.isAdInvalidated()) {
            setState(ST_SHOW_FAILURE);
            onShowFailure("adapter<" + name + "," + type + "> is invalidate");
            return;
        }
        try {
            // A view can have only one parent, so a banner shown before is detached from its old
            // container; otherwise addView would throw.
            ViewParent parent = bannerAd.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(bannerAd);
            }
            MediationFrameLayout frameLayout = new MediationFrameLayout(container.getContext());
            frameLayout.setCallback(this);
            frameLayout.addView(bannerAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Example: a container with two old children has three after the add, so the loop
            // removes index 0 twice.
            int count = container.getChildCount();
            // Keep only the newly added layout
            for (int i = 0; i < count - 1; i++) {
                container.removeViewAt(0);
            }
        } catch (Exception e) {
            setState(ST_SHOW_FAILURE);
            onShowFailure(e.getMessage());
        }
    }
}
