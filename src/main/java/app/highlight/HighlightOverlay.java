/*
 * A Builder collects the activity, target list, fade time and listener, and the overlay then walks
 * the list with index, which starts at -1 so the first showNext knows it must attach the view.
 * OverlayView owns the animators of the current target and redraws on each tick, clearing the
 * target's shape out of the dim layer in onDraw. The ended flag turns dismiss and every later
 * showNext into no-ops once the tour is closing, so onEnded fires at most once.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature-tour overlay: dims the activity's window and highlights one target at a time. The
 * first showNext puts the overlay on the window and shows the first target; each later call moves
 * to the next one, and a call past the last target dismisses the overlay. dismiss fades it out
 * and then tells the listener it has ended.
 */
public class HighlightOverlay {
    /**
     * Painted over the whole layer first; wherever the shape paint later clears pixels, the
     * activity shows through.
     */
    private static final int DIM_COLOR = 0xCC000000;
    private final Activity activity;
    private final List<HighlightTarget> targets;
    private final long duration;
    private final HighlightListener listener;
    private OverlayView view;
    /**
     * -1 means the view is not attached yet; after the last target it equals targets.size().
     */
    private int index = -1;
    /**
     * Set by dismiss and never reset, so one HighlightOverlay runs one tour.
     */
    private boolean ended;

    private HighlightOverlay(Builder builder) {
        activity = builder.activity;
        targets = builder.targets;
        duration = builder.duration;
        listener = builder.listener;
    }

    public void showNext() {
        if (ended) return;
        // Only the first call attaches the view and reports onStarted; later calls just advance.
        if (index == -1) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            view = new OverlayView(activity);
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration).start();
            if (listener != null) {
                listener.onStarted();
            }
        }
        index++;
        // With two targets, the third call makes index 2, which equals the size, so the tour ends;
        // an empty list attaches the view and dismisses it in the same call.
        if (index >= targets.size()) {
            dismiss();
            return;
        }
        view.showTarget(targets.get(index));
    }

    public void dismiss() {
        if (ended) return;
        ended = true;
        final OverlayView overlay = view;
        // Never shown, or already detached: onEnded fires at once with no fade.
        if (overlay == null || overlay.getParent() == null) {
            notifyEnded();
            return;
        }
        // The end action runs after the fade, so animators stop and the view is removed before the
        // listener hears onEnded.
        overlay.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            overlay.stop();
            // The parent is read again here, since the view may have been detached during the
            // fade.
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) {
                parent.removeView(overlay);
            }
            notifyEnded();
        }).start();
    }

    private void notifyEnded() {
        if (listener != null) {
            listener.onEnded();
        }
    }

    public static class Builder {
        private final Activity activity;
        private List<HighlightTarget> targets = new ArrayList<>();
        /**
         * Default fade time is 300 ms.
         */
        private long duration = 300L;
        private HighlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Fade-in and fade-out time of the overlay, in ms. */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setTargets(List<HighlightTarget> targets) {
            // The list is stored as given, so changing it later changes the steps of the tour.
            this.targets = targets;
            return this;
        }

        public Builder setListener(HighlightListener listener) {
            this.listener = listener;
            return this;
        }

        public HighlightOverlay build() {
            return new HighlightOverlay(this);
        }
    }

    /**
     * Draws the dimmed screen with the target's shape cut out and its effect around it, under the
     * target's own overlay view. It takes every touch, so the screen below waits for the tour.
     */
    private static class OverlayView extends FrameLayout {
        private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private HighlightTarget target;
        private ValueAnimator shapeAnimator;
        private ValueAnimator effectAnimator;
        private float shapeProgress;
        private float effectProgress;

        OverlayView(Context context) {
            super(context);
            // A FrameLayout skips onDraw unless told otherwise, and the dim layer is drawn there.
            setWillNotDraw(false);
            // A clickable view consumes the touches, so nothing reaches the views beneath.
            setClickable(true);
            // CLEAR makes whatever the shape draws erase the dim pixels rather than paint over
            // them.
            shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void showTarget(HighlightTarget next) {
            // The previous target's animators are cancelled before their fields are replaced, or
            // they would keep running and invalidating.
            stop();
            if (target != null && target.overlay != null) {
                removeView(target.overlay);
            }
            target = next;
            if (next.overlay != null) {
                // addView throws if the child still has a parent, so it is detached first.
                if (next.overlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) next.overlay.getParent()).removeView(next.overlay);
                }
                addView(next.overlay, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
            }
            shapeProgress = next.shape == null ? 1f : 0f;
            if (next.shape != null) {
                shapeAnimator = ValueAnimator.ofFloat(0f, 1f);
                shapeAnimator.setDuration(next.shape.getDuration());
                shapeAnimator.setInterpolator(next.shape.getInterpolator());
                shapeAnimator.addUpdateListener(a -> {
                    shapeProgress = (float) a.getAnimatedValue();
                    invalidate();
                });
                shapeAnimator.start();
            }
            if (next.effect != null) {
                effectAnimator = ValueAnimator.ofFloat(0f, 1f);
                effectAnimator.setDuration(next.effect.getDuration());
                effectAnimator.setInterpolator(next.effect.getInterpolator());
                effectAnimator.setRepeatMode(next.effect.getRepeatMode());
                // The effect loops until stop cancels it, reversing or restarting as the spec's
                // repeat mode says.
                effectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                effectAnimator.addUpdateListener(a -> {
                    effectProgress = (float) a.getAnimatedValue();
                    invalidate();
                });
                effectAnimator.start();
            }
            // Forces one draw even when the target has neither a shape nor an effect to animate.
            invalidate();
        }

        void stop() {
            if (shapeAnimator != null) {
                shapeAnimator.cancel();
                shapeAnimator = null;
            }
            if (effectAnimator != null) {
                effectAnimator.cancel();
                effectAnimator = null;
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stops the animators once the view leaves the window so they no longer invalidate it.
            stop();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An offscreen layer makes CLEAR erase only the dim colour, not the activity drawn
            // beneath; restoreToCount composites the layer back.
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(DIM_COLOR);
            HighlightTarget current = target;
            if (current != null) {
                // The effect is drawn before the shape, so any effect pixels inside the shape are
                // cleared as well.
                if (current.effect != null) {
                    current.effect.draw(canvas, current.anchor, effectProgress, effectPaint);
                }
                if (current.shape != null) {
                    current.shape.draw(canvas, current.anchor, shapeProgress, shapePaint);
                }
            }
            canvas.restoreToCount(save);
        }
    }
}
