/*
 * Runs a priority waterfall over a list of ad adapters. Load starts every adapter at once, and
 * each success, failure or timeout re-runs a selection that takes the lowest-index loaded adapter,
 * but only once every adapter ahead of it has failed or the timeout has fired. targetIndex records
 * the pick, and rejected makes load callbacks be ignored; it is set after picking index 0, after
 * all adapters failed, and from show onward. Results and most adapter events go to both an
 * AdEventListener and a PlacementCallback, and a main-thread Handler runs the timeout check and
 * the feed reload, which reset cancels.
 */
package com.welnedor.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import events.PlacementCallback;
import revenue.LoadedAdInfo;

/**
 * Ad adapter load controller
 */
public class PlacementLoader implements AdAdapter.AdCallback {
    private final List<AdAdapter> adapters = new ArrayList<>();
    private final String placementName;
    private final String pid;
    private final Handler handler;
    private AdEventListener listener;
    private PlacementCallback callback;
    private int targetIndex;
    private volatile boolean rejected;

    private Runnable timeoutTask;

    private int failCode;
    private String failMessage;

    private long firstShowTime;
    private int showTimes;

    public PlacementLoader(int channelID, String placementName, String pid) {
        this.placementName = placementName;
        this.pid = pid;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setCallback(PlacementCallback callback) {
        this.callback = callback;
    }

    /**
     * Null or empty input leaves the loader with no adapters, and loadWithTimeout then returns
     * without loading.
     */
    public void setAdapters(List<AdAdapter> adapters) {
        this.adapters.clear();
        if (adapters == null || adapters.isEmpty()) return;
        this.adapters.addAll(adapters);
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setChannelId(int channelId) {
        if (adapters.isEmpty()) return;
        for (AdAdapter adapter : adapters) {
            if (adapter == null) continue;
            adapter.setChannelID(channelId);
        }
    }

    /**
     * Returns the internal list itself, so changes made through it change what load and selection
     * see.
     */
    public List<AdAdapter> getAdapters() {
        return adapters;
    }

    public AdEventListener getListener() {
        return listener;
    }

    public AdAdapter getCurrentAdapter() {
        // targetIndex is -1 before any pick and after all adapters failed, which gives null here.
        if (targetIndex >= 0 && targetIndex < adapters.size())
            return adapters.get(targetIndex);
        return null;
    }

    public boolean isLoaded() {
        AdLog.logDebug("check pid<%s> load status.", pid);
        AdAdapter adapter = getCurrentAdapter();
        boolean isLoaded = adapter != null && adapter.isLoaded();
        AdLog.logDebug("target index<%d> for pid<%s> loaded:%s", targetIndex, pid, isLoaded);
        return isLoaded;
    }

    public boolean isShown() {
        AdLog.logDebug("check pid<%s> shown.", pid);
        AdAdapter adapter = getCurrentAdapter();
        boolean isShown = adapter != null && adapter.isShown();
        AdLog.logDebug("target index<%d> for pid<%s> shown:%s", targetIndex, pid, isShown);
        return isShown;
    }

    public void show(Activity activity, ViewGroup container, boolean ignoreLoadStatus) {
        AdLog.logDebug("show pid<%s> index<%d>", pid, targetIndex);
        AdAdapter adapter = getCurrentAdapter();
        if (adapter == null) {
            AdLog.logWarning("adapter is null on %d", targetIndex);
            return;
        }
        if (!ignoreLoadStatus && !adapter.isLoaded()) {
            AdLog.logWarning("adapter<%s, %s> on pid<%s> index<%d> has not loaded",
                    adapter.name, adapter.type, pid, targetIndex);
            return;
        }

        // After three successful shows, a show more than 120000 ms (two minutes) after the first
        // one is refused. It is reported as a show failure, and the placement reloads if the
        // current adapter is still loaded.
        if (showTimes >= 3) {
            if (SystemClock.elapsedRealtime() - firstShowTime > 120000L) {
                AdLog.logDebug("show pid<%s> showTimes<%d> reload", pid, showTimes);
                String error = String.format(Locale.ENGLISH, "time over show pid<%s> showTimes<%d>", pid, showTimes);
                onShowFailure(adapter, error);
                reloadIfLoaded();
                return;
            }
        }
        AdLog.logDebug("show adapter<%s, %s> on pid<%s>", adapter.name, adapter.type, pid);
        // Cancels the pending timeout check so it cannot reselect while the ad is on screen.
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);

        // Set before showing so that late load results no longer move targetIndex away from the
        // adapter being shown.
        rejected = true;
        adapter.show(activity, container);
    }

    private void reloadIfLoaded() {
        // loadWithContext resets before reloading, which also clears the listener, so it must be
        // set again to hear about the reload.
        if (isLoaded()) {
            loadWithContext();
        }
    }

    @Override
    public void onSkip(AdAdapter adapter) {
        if (listener != null) listener.onAdLoaded(this, adapter);
    }


    @Override
    public void onLoadSuccess(AdAdapter adapter) {
        // Position in the adapter list is the priority; an adapter not in the list gives -1 and is
        // ignored.
        int index = adapters.indexOf(adapter);
        AdLog.logDebug("adapter<%s, %s> success on pid<%s> index<%d> target<%d>, rejected:%b",
                adapter.name, adapter.type, pid, index, targetIndex, rejected);
        if (rejected) return;
        if (index < 0) return;
        // Keeps the lowest loaded index. For example, a target of 2 becomes 1 when adapter 1
        // reports success; selection then re-runs and may report success again.
        synchronized (this) {
            if (index < targetIndex || targetIndex == -1)
                targetIndex = index;
        }

        selectAdapter(false);
    }

    @Override
    public void onLoadFailure(AdAdapter adapter, int code, String message) {
        // Recorded even when the result is ignored, so notifyAllFailed reports the last failure
        // seen.
        failMessage = message;
        failCode = code;
        int index = adapters.indexOf(adapter);
        AdLog.logWarning("adapter<%s, %s> for pid<%s> index<%d> load failure: %s",
                adapter.name, adapter.type, pid, index, message);
        if (rejected) return;
        if (index < 0) return;
        selectAdapter(false);
    }


    @Override
    public void onShowSuccess(AdAdapter adapter) {
        if (listener != null) listener.onAdClicked(this, adapter);
        if (callback != null) callback.onAdapterEvent(adapter, pid);

        // The show cap in show() counts from the first successful show.
        if ((++showTimes) == 1) {
            firstShowTime = SystemClock.elapsedRealtime();
        }

    }

    @Override
    public void onShowFailure(AdAdapter adapter, String message) {
        if (listener != null) listener.onAdFailed(this, adapter, message);
        if (callback != null)
            callback.onShowFailure(pid, message);
    }

    @Override
    public void onRewarded(AdAdapter adapter, String type, int amount) {
        if (listener != null)
            listener.onAdImpression(this, adapter, type, amount);
        if (callback != null) callback.onRewarded(pid, type, amount);
    }

    @Override
    public void onClicked(AdAdapter adapter) {
        if (listener != null) listener.onAdOpened(this, adapter);
        if (callback != null) callback.onClicked(pid);
    }

    @Override
    public void onTick(AdAdapter adapter, long duration) {
        if (listener != null) listener.onAdDuration(this, adapter, duration);
    }


    @Override
    public void onPaidEvent(LoadedAdInfo adInfo) {
        if (callback != null) {
            callback.onPaidEvent(pid, adInfo);
        }
    }

    @Override
    public void onClosed(AdAdapter adapter, boolean complete) {
        if (listener != null)
            listener.onAdVerified(PlacementLoader.this, adapter, complete);
        if (callback != null) callback.onClosed(pid);
    }


    @Override
    public void onDislike(AdAdapter adapter) {
        // A dislike drops the whole placement: adapters are released and the listener is cleared.
        reset();
    }

    private void checkTimeout() {
        // A pick of index 0, a started show or a total failure has already set rejected, so the
        // timeout then does nothing.
        if (rejected) return;
        selectAdapter(true);
    }

    /**
     * Walks adapters in priority order. Example with [A, B, C]: B loads while A is still pending,
     * so the walk stops at A and waits. When A fails, the walk reaches B, sets targetIndex 1 and
     * leaves rejected false, so a better result can still be taken. With isTimeout, pending
     * adapters are skipped instead of waited for.
     */
    private void selectAdapter(boolean isTimeout) {
        for (AdAdapter adapter : adapters) {
            if (adapter.isLoaded()) {
                targetIndex = adapters.indexOf(adapter);
                // Only index 0 closes selection, since no adapter can outrank it.
                rejected = (targetIndex == 0);
                AdLog.logDebug("placement<%s, %s> success. adapter<%s, %s> target<%d> rejected:%b",
                        placementName, pid, adapter.name, adapter.type, targetIndex, rejected);
                notifySuccess(adapter);
                return;
            }
            if (!adapter.isFailed() && !isTimeout) {
                return;
            }
        }
        // Reached when every adapter has failed, or on timeout when none is loaded.
        rejected = true;
        targetIndex = -1;
        notifyAllFailed();
    }

    private void notifyAllFailed() {
        if (failMessage == null) {
            failMessage = "all adapter time out";
        }
        if (listener != null) {
            AdLog.logWarning(failMessage);
            listener.onAdLoadError(this, failCode, failMessage);
        }
        if(callback != null)
            callback.onLoadFailure(pid, failCode, failMessage);
    }

    private void notifySuccess(AdAdapter adapter) {
        // Clears every pending task, including the timeout check, so the timer cannot reselect a
        // picked placement. It also drops an earlier feed reload before a new one is posted.
        handler.removeCallbacksAndMessages(null);
        // feed广告30分钟后重新加载
        if (!adapters.isEmpty() && "feed".equals(adapters.get(0).type)) {
            handler.postDelayed(this::reloadIfLoaded, 1800000L);
        }
        if (listener != null) {
            listener.onAdClosed(this, adapter);
        }
        if (callback != null) {
            callback.onLoaded(pid);
        }
    }

    public void load(Context context) {

        loadWithTimeout(context, 60.0f);
    }

    public void loadWithTimeout(Context context, float timeout) {
        AdLog.logDebug("placement<%s, %s> load", placementName, pid);
        if (adapters.isEmpty()) {
            AdLog.logWarning("there is no adapter for pid<%s> to load", pid);
            return;
        }
        // Reopens selection for this round; targetIndex -1 means nothing is picked yet.
        rejected = false;
        targetIndex = -1;
        int count = adapters.size();
        for (int i = 0; i < count; i++) {
            AdAdapter adapter = adapters.get(i);
            AdLog.logDebug("adapter<%s, %s> load on pid<%s> index<%d>", adapter.name, adapter.type, pid, i);
            adapter.load(context);
        }

        // Only one timeout check is pending at a time. The timeout is in seconds, so 60.0f posts
        // it after 60000 ms; zero or less posts none, and selection then waits on every
        // higher-priority adapter.
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            if (timeoutTask == null) {
                timeoutTask = this::checkTimeout;
            }
            handler.postDelayed(timeoutTask, (long) (timeout * 1000f));
        }
        if(callback != null)
            callback.onRequest(pid);
    }

    /**
     * 重置所有状态并释放所有广告适配器
     */
    public void reset() {
        rejected = false;
        targetIndex = -1;
        showTimes = 0;
        firstShowTime = 0;
        // The listener is dropped on every reset, including the one loadWithContext does before
        // reloading.
        listener = null;
        handler.removeCallbacksAndMessages(null);
        for (AdAdapter adapter : adapters) {
            adapter.release();
        }
    }

    /**
     * 重置后使用全局上下文重新加载
     */
    private void loadWithContext() {
        // Without a context from AdManager the reload is skipped and the current state is kept.
        Context context = AdManager.getInstance().getContext();
        if (context != null) {
            reset();
            // A reload waits up to 180 seconds, three times the timeout load uses.
            loadWithTimeout(context, 180.0f);
        }
    }
}
