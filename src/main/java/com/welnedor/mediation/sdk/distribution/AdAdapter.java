/*
 * Base class for one ad source serving one placement in one ad format. It holds the source id,
 * name, placement id, format and an extras map, tracks an integer state, and relays ad events to a
 * single AdCallback. load and release are final: each sets the state, then hands off to the
 * subclass's loadInternal or releaseInternal. show, initialize and getVersion are left to
 * subclasses. The on* methods are the hooks a subclass calls when its source reports an event.
 */
package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import revenue.LoadedAdInfo;

public abstract class AdAdapter {
    /**
     * The state values are bit sets, not a sequence. Every value except ST_NONE, ST_LOADING and
     * ST_LOAD_FAILURE contains the ST_LOAD_SUCCESS bit (2). ST_CLICKED, ST_CLOSED, ST_IMPRESSION
     * and ST_SHOW_SUCCESS also contain every bit of ST_SHOW_SUCCESS (34). isLoaded and isShown
     * test these bits with masks.
     */
    protected static final int ST_CLICKED = 290;
    protected static final int ST_CLOSED = 1058;
    protected static final int ST_IMPRESSION = 802;
    protected static final int ST_LOADING = 1;
    protected static final int ST_LOAD_FAILURE = 4;
    protected static final int ST_LOAD_SUCCESS = 2;
    protected static final int ST_NONE = 0;
    protected static final int ST_SHOWING = 18;
    protected static final int ST_SHOW_FAILURE = 66;
    protected static final int ST_SHOW_SUCCESS = 34;
    protected int adapterId;
    private AdCallback callback;
    protected boolean downloadDirectly;
    protected Map<String, Object> extras = new HashMap<>();
    protected String name;
    protected String pid;
    /**
     * In this class only load and release write it. setState is protected and final, so subclasses
     * may write the state but cannot change how it is stored.
     */
    private int state;
    protected String type;

    public AdAdapter(int adapterId, String name, String pid, String type) {
        this.adapterId = adapterId;
        this.name = name;
        this.pid = pid;
        this.type = type;
    }

    /**
     * Returns null when the key is missing or maps to null. A non-String value also gives null,
     * because the ClassCastException is swallowed.
     */
    public String getAppId() {
        String str = null;
        try {
            if (this.extras.containsKey("app_id")) {
                Object obj = this.extras.get("app_id");
                if (obj != null) {
                    str = (String) obj;
                }
            }
        } catch (Exception e) {
        }
        return str;
    }

    public String getName() {
        return this.name;
    }

    public int getState() {
        return this.state;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Same lookup as getAppId, for unit_id; load treats a null result as nothing to load.
     */
    public String getUnitId() {
        String str = null;
        try {
            if (this.extras.containsKey("unit_id")) {
                Object obj = this.extras.get("unit_id");
                if (obj != null) {
                    str = (String) obj;
                }
            }
        } catch (Exception e) {
        }
        return str;
    }

    public abstract String getVersion();

    public abstract void initialize(Context context, ReadyListener readyListener);

    /**
     * Defaults to false and is true only when cacheAble maps to Boolean.TRUE; a missing key, null
     * or a non-Boolean all give false.
     */
    public boolean isCacheAble() {
        boolean z = false;
        try {
            Object obj = this.extras.get("cacheAble");
            if (obj != null && ((Boolean) obj).booleanValue()) {
                z = true;
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * Unlike isCacheAble, this defaults to true. Only an explicit Boolean false under
     * consent_privacy turns it off; a value of another type leaves true.
     */
    public boolean isConsentPrivacy() {
        boolean z = true;
        try {
            if (this.extras.containsKey("consent_privacy")) {
                Object obj = this.extras.get("consent_privacy");
                if (obj != null) {
                    z = ((Boolean) obj).booleanValue();
                }
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * @return true if load failure or show failure, otherwise false
     */
    public boolean isFailed() {
        // Compares exactly rather than masking, so only the two failure codes themselves count.
        return this.state == ST_LOAD_FAILURE || this.state == ST_SHOW_FAILURE;
    }

    public boolean isLoaded() {
        // Masks with 2, so every state that contains the load bit counts. ST_SHOW_SUCCESS gives 34
        // & 2 = 2, which is true. ST_LOADING gives 1 & 2 = 0 and ST_LOAD_FAILURE gives 4 & 2 = 0,
        // both false.
        return (this.state & ST_LOAD_SUCCESS) == ST_LOAD_SUCCESS;
    }

    public boolean isShown() {
        // Both bits of 34 are needed. ST_CLICKED gives 290 & 34 = 34, which is true. ST_SHOWING
        // gives 18 & 34 = 2 and ST_SHOW_FAILURE gives 66 & 34 = 2, both false.
        return (this.state & ST_SHOW_SUCCESS) == ST_SHOW_SUCCESS;
    }

    public final void load(Context context) {
        // A second load while one is pending is ignored rather than entering loadInternal again.
        if (getState() == ST_LOADING) {
            return;
        }
        // Any earlier result, including a load or show success, is cleared before the unit id
        // check.
        setState(ST_NONE);
        String unitId = getUnitId();
        // With no unit_id extra, the call ends in ST_NONE with no loadInternal and no
        // onLoadFailure, so the callback hears nothing.
        if (unitId == null) {
            return;
        }
        setState(ST_LOADING);
        loadInternal(context, unitId);
    }

    public abstract void loadInternal(Context context, String unitId);

    /**
     * Each on* hook passes this adapter along so the receiver can tell which adapter fired; with
     * no callback set the event is dropped.
     */
    public void onClicked() {
        if (this.callback != null) {
            this.callback.onClicked(this);
        }
    }

    public void onClosed() {
        // This overload reports false, in the parameter the callback interface names complete.
        onClosed(false);
    }

    public void onClosed(boolean pausedByControl) {
        if (this.callback != null) {
            this.callback.onClosed(this, pausedByControl);
        }
    }

    public void onDislike() {
        if (this.callback != null) {
            this.callback.onDislike(this);
        }
    }

    public void onLoadFailure(int code, String message) {
        if (this.callback != null) {
            this.callback.onLoadFailure(this, code, message);
        }
    }

    public void onLoadSuccess() {
        if (this.callback != null) {
            this.callback.onLoadSuccess(this);
        }
    }

    /**
     * Unlike the other hooks, this passes only the revenue info, not the adapter.
     */
    public void onPaidEvent(LoadedAdInfo loadedAdInfo) {
        if (this.callback != null) {
            this.callback.onPaidEvent(loadedAdInfo);
        }
    }

    public void onRewarded(String type2, int i) {
        if (this.callback != null) {
            this.callback.onRewarded(this, type2, i);
        }
    }

    public void onShowFailure(String message) {
        if (this.callback != null) {
            this.callback.onShowFailure(this, message);
        }
    }

    public void onShowSuccess() {
        if (this.callback != null) {
            this.callback.onShowSuccess(this);
        }
    }

    public void onSkip() {
        if (this.callback != null) {
            this.callback.onSkip(this);
        }
    }

    public void onTick(long millisUntilFinished) {
        if (this.callback != null) {
            this.callback.onTick(this, millisUntilFinished);
        }
    }

    public final void release() {
        // State is reset before releaseInternal runs, so isLoaded and isShown already read false
        // during teardown.
        setState(ST_NONE);
        releaseInternal();
    }

    public abstract void releaseInternal();

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Empty in the base class, so the channel id is dropped unless a subclass overrides this.
     */
    public void setChannelID(int i) {
    }

    public void setDownloadDirectly(boolean download2) {
        this.downloadDirectly = download2;
    }

    /**
     * Clears first and then copies the entries into the adapter's own map. A null or empty
     * argument removes all earlier extras, and later puts into the caller's map are not seen here.
     */
    public void setExtras(Map<String, Object> map) {
        this.extras.clear();
        if (map != null && !map.isEmpty()) {
            this.extras.putAll(map);
        }
    }

    protected final synchronized void setState(int state2) {
        this.state = state2;
    }

    /**
     * Empty in the base class; AdManager calls it only on the first distinct adapter, passing
     * every loader of the configuration.
     */
    public void setupCachePool(Collection<PlacementLoader> collection) {
    }

    public abstract void show(Activity activity, ViewGroup viewGroup);

    /**
     * AdManager registers each adapter's own PlacementLoader as this callback.
     */
    interface AdCallback {
        void onClicked(AdAdapter adAdapter);

        void onClosed(AdAdapter adAdapter, boolean complete);

        void onDislike(AdAdapter adAdapter);

        void onLoadFailure(AdAdapter adAdapter, int code, String message);

        void onLoadSuccess(AdAdapter adAdapter);

        void onPaidEvent(LoadedAdInfo loadedAdInfo);

        void onRewarded(AdAdapter adAdapter, String type, int amount);

        void onShowFailure(AdAdapter adAdapter, String message);

        void onShowSuccess(AdAdapter adAdapter);

        void onSkip(AdAdapter adAdapter);

        void onTick(AdAdapter adAdapter, long duration);
    }
}
