/*
 * Restores a TJCloseButton when its animation stops. On end or cancel it sets clickability from
 * the button's b field and clears its c field; start and repeat do nothing.
 */
package app.support;

import android.animation.Animator;

import com.tapjoy.TJCloseButton;

public final class CloseButtonAnimListener implements Animator.AnimatorListener {
    public final CloseButtonAnimation animation;

    public CloseButtonAnimListener(CloseButtonAnimation animation) {
        this.animation = animation;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        TJCloseButton button = this.animation.button;
        button.setClickable(button.b);
        this.animation.button.c = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        TJCloseButton button = this.animation.button;
        button.setClickable(button.b);
        this.animation.button.c = false;
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
