/*
 * Drives a loading and error overlay inside an activity. showLoading shows the spinner, hides any
 * error view, arms a timeout and runs the supplied callback. showResult is called by the owner or
 * by that timeout; it cancels the pending timeout and either hides the whole holder on success or
 * replaces the spinner with an error view. The retry button on that view calls showLoading again.
 */
package com.welnedor.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;

import v89.solvavan.supersound.R;

public class LoadingOverlay {
    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final Runnable timeoutCallback;
    private View errorView;
    private final View loadingView;
    private final View holderView;

    LoadingOverlay(Activity activity, Runnable timeoutCallback) {
        this.activity = activity;
        this.timeoutCallback = timeoutCallback;
        holderView = activity.findViewById(R.id.ll_holder);
        loadingView = activity.findViewById(R.id.ll_loading);
    }

    /**
     * A single kept instance lets removeCallbacks cancel exactly what postDelayed scheduled; a new
     * lambda on each call could not be removed.
     */
    private final Runnable hideRunnable = this::onTimeout;

    private void onTimeout() {
        showResult(false);
    }

    private void onRetryClick(View v) {
        showLoading();
    }

    void cancelTimeout() {
        handler.removeCallbacks(hideRunnable);
    }

    void showResult(boolean success) {
        handler.removeCallbacks(hideRunnable);
        // Skips all view work once the activity is finishing or destroyed, since the timeout can
        // fire after that.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (success) {
                holderView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                if (errorView == null) {
                    // A ViewStub inflates only once, so errorView caches the result and later
                    // failures just make it visible again.
                    ViewStub vs = activity.findViewById(R.id.vs_net_error);
                    errorView = vs.inflate();
                    View tvRetry = errorView.findViewById(R.id.tv_retry);
                    tvRetry.setOnClickListener(this::onRetryClick);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // Cancelling before posting keeps a single pending timeout when retry is tapped
        // repeatedly.
        handler.removeCallbacks(hideRunnable);
        // Falls back to the error view if loading has not finished within 8 seconds
        handler.postDelayed(hideRunnable, 8000);
        if (timeoutCallback != null) {
            timeoutCallback.run();
        }
    }
}
