/*
 * Runs a sequence of highlighted guide targets on an Activity through a HighlightOverlay.
 * GuideBuilder collects GuideControllers, links each one to the new Guide and passes their shapes
 * to the overlay in the order they were added. show advances to the next target, and it is also
 * what a controller's click calls. When the overlay reports that it has ended, the optional
 * ShowListener's onShow runs.
 */
package app.guide;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.highlight.HighlightListener;
import app.highlight.HighlightOverlay;
import app.highlight.HighlightTarget;

public class Guide {
    private HighlightOverlay controller;
    private HighlightListener callback;
    private ShowListener showListener;

    /**
     * Instances come only from GuideBuilder.build, which sets the overlay that show and dismiss
     * depend on.
     */
    private Guide() {}

    public void show() {
        controller.showNext();
    }

    public Guide setShowListener(ShowListener showListener) {
        this.showListener = showListener;
        return this;
    }

    public void dismiss() {
        controller.dismiss();
    }

    public static class GuideBuilder {
        private HighlightOverlay.Builder builder;
        private ArrayList<GuideController> guides;

        public GuideBuilder(Activity activity) {
            builder = new HighlightOverlay.Builder(activity);
            guides = new ArrayList<>();
        }

        public GuideBuilder addGuide(GuideController item) {
            guides.add(item);
            return this;
        }

        public Guide build() {
            Guide guide = new Guide();
            List<HighlightTarget> shapes = new ArrayList<>();
            for (GuideController item : guides) {
                // Each controller gets this Guide so that its click can advance the overlay.
                item.setGuide(guide);
                shapes.add(item.getShape());
            }

            guide.callback = new GuideLifecycleCallback(guide);
            // Each build call makes a new overlay from the same builder, with a duration of 200
            // passed as a long.
            guide.controller = builder.setDuration(200L)
                    .setTargets(shapes)
                    .setListener(guide.callback)
                    .build();
            return guide;
        }
    }

    private static class GuideLifecycleCallback implements HighlightListener {
        private final Guide guide;

        GuideLifecycleCallback(Guide guide) {
            this.guide = guide;
        }

        @Override
        public void onEnded() {
            // The listener can be set after build, because it is read only when the overlay ends.
            if (guide.showListener != null) {
                guide.showListener.onShow();
            }
        }

        @Override
        public void onStarted() {}
    }
}
