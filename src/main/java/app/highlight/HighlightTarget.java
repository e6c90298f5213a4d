package app.highlight;

import android.graphics.PointF;
import android.view.View;

import app.animation.AnimationSpec;
import app.motion.SimpleAnimation;

/**
 * One step of a HighlightOverlay: the point to highlight, the shape cut out of the dimmed screen
 * there, an effect drawn around it and the view laid over the whole screen during the step.
 */
public class HighlightTarget {
    final PointF anchor;
    final SimpleAnimation shape;
    final AnimationSpec effect;
    final View overlay;

    private HighlightTarget(Builder builder) {
        anchor = new PointF(builder.x, builder.y);
        shape = builder.shape;
        effect = builder.effect;
        overlay = builder.overlay;
    }

    public static class Builder {
        private float x;
        private float y;
        private SimpleAnimation shape;
        private AnimationSpec effect;
        private View overlay;

        /** The centre of the highlight, in window coordinates. */
        public Builder setAnchor(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setShape(SimpleAnimation shape) {
            this.shape = shape;
            return this;
        }

        public Builder setEffect(AnimationSpec effect) {
            this.effect = effect;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public HighlightTarget build() {
            return new HighlightTarget(this);
        }
    }
}
