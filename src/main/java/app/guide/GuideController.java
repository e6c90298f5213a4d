/*
 * One step of a guide: it describes a highlight target around a view and acts as the click handler
 * on that view or on a child of it. The target has an anchor point, a pulse effect and a circle or
 * rounded-rectangle shape. create attaches the click handler and overlay view, configures the
 * shape and then builds the HighlightTarget, which Guide.GuideBuilder later reads while linking
 * the controller to the Guide. A click advances the guide and then runs the optional
 * ClickListener.
 */
package app.guide;

import android.view.View;

import app.animation.PulseAnimation;
import app.highlight.HighlightTarget;
import app.motion.CircleStyle;
import app.motion.RoundRectStyle;
import app.motion.SimpleAnimation;

public class GuideController implements View.OnClickListener {
    private Guide guide;
    private HighlightTarget shape;
    private HighlightTarget.Builder builder;
    private ClickListener clickListener;

    /**
     * Private so that instances come from create, which always builds the shape before returning.
     */
    private GuideController() {
        builder = new HighlightTarget.Builder();
    }

    private void buildShape() {
        // Built once from the builder's settings at this point; later builder changes do not reach
        // it.
        shape = builder.build();
    }

    public static GuideController create(float x, float y, float width, float height,
                                         int style, View anchor, int clickViewId) {
        GuideController controller = new GuideController();
        controller.attachTo(anchor, clickViewId)
                .configureHighlight(x, y, width, height, style)
                .buildShape();
        return controller;
    }

    private GuideController configureHighlight(float x, float y, float width, float height, int style) {
        builder.setAnchor(x, y);
        applyStyle(width, height, style);
        return this;
    }

    private void applyStyle(float width, float height, int style) {
        // Example: width 100 and height 40 give a size of 60. Style 1 then passes 48, 100 and 8 to
        // RoundRectStyle, any other style makes a CircleStyle of 60, and the pulse runs from 60 to
        // 120.
        float size = Math.max(height, width) * 0.6F;
        SimpleAnimation shapeStyle = style == 1
                ? new RoundRectStyle(height * 1.2F, width, 8f)
                : new CircleStyle(size);
        builder.setEffect(new PulseAnimation(size, size * 2.0F, -15357185))
                .setShape(shapeStyle);
    }

    private GuideController attachTo(View anchor, int clickViewId) {
        // An id of -1, or an id not found under the anchor, puts the click handler on the anchor
        // itself; in every case the anchor is what the overlay targets.
        if (clickViewId == -1) {
            anchor.setOnClickListener(this);
        } else {
            View targetView = anchor.findViewById(clickViewId);
            if (targetView == null) {
                anchor.setOnClickListener(this);
            } else {
                targetView.setOnClickListener(this);
            }
        }
        builder.setOverlay(anchor);
        return this;
    }

    void setGuide(Guide guide) {
        this.guide = guide;
    }

    HighlightTarget getShape() {
        return shape;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // The guide is null until GuideBuilder.build links this controller, so a click before that
        // only reaches the ClickListener.
        if (guide != null) {
            guide.show();
        }
        if (clickListener != null) {
            clickListener.onClick();
        }
    }
}
