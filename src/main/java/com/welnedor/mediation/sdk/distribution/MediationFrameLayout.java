/*
 * A FrameLayout that reports window attachment to an optional listener: onDisplay after it is
 * attached to a window, and onDismiss after it is detached.
 */
package com.welnedor.mediation.sdk.distribution;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediationFrameLayout extends FrameLayout {

    private WindowListener callback;

    public MediationFrameLayout(Context context) {
        super(context);
    }

    public MediationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is called only after the superclass has handled the attach or detach.
        super.onAttachedToWindow();
        if (callback != null) {
            callback.onDisplay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops the notifications.
     */
    public void setCallback(WindowListener callback) {
        this.callback = callback;
    }

    public static interface WindowListener {
        void onDisplay();

        void onDismiss();
    }
}
