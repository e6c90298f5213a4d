/*
 * Builds a queue of on-screen highlight guides, each tied to a preference key so that a guide is
 * queued only while its key has not been marked shown. Items get their highlight in one of two
 * ways: addItemWithView lays the item out at once from caller-given geometry, while showForView
 * waits until the target views are laid out and then measures them in onViewsReady. Both paths end
 * in showSequence, which builds and shows one guide sequence. Clicking a highlight writes its key
 * as shown, so that guide is skipped the next time items are added.
 */
package app.audio2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.guide.Guide;
import app.guide.GuideController;
import app.guide.LayoutWaiter;
import app.guide.ShowListener;

import com.welnedor.guidelib.SimpleGuideLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideHelper {
    private final Activity activity;
    private final SharedPreferences prefs;
    private final ArrayList<GuideItem> items;
    /**
     * Checked only on the showForView path; null means the guides are shown without a check.
     */
    private GuideCondition condition;
    private ShowListener sequence;

    public GuideHelper(Activity activity) {
        this.activity = activity;
        // A key missing from this store counts as not yet shown, because isEnabled reads it with a
        // default of true.
        this.prefs = activity.getSharedPreferences("guide_sp", Context.MODE_PRIVATE);
        this.items = new ArrayList<>();
    }

    private GuideItem newItem(String key, int viewId, int style, int gravity) {
        GuideItem item = new GuideItem();
        item.key = key;
        item.viewId = viewId;
        item.style = style;
        item.gravity = gravity;
        return item;
    }

    private void dismissItem(GuideItem item) {
        markShown(item.key);
    }

    /**
     * Items whose view id is absent from the map are skipped, so the sequence may hold fewer
     * guides than items.
     */
    private void onViewsReady(HashMap<Integer, View> views) {
        // When a condition is set and not met, nothing is shown and no key is marked.
        if (condition != null && !condition.isMet()) return;
        Guide.GuideBuilder builder = new Guide.GuideBuilder(activity);
        for (GuideItem item : items) {
            View target = views.get(item.viewId);
            if (target == null) continue;
            int viewWidth = target.getWidth();
            int viewHeight = target.getHeight();
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // The highlight centre is the view's window position plus half its size, e.g. a 80x40
            // view at (100, 200) gives a centre of (140, 220).
            float centerX = location[0] + viewWidth / 2.0f;
            float centerY = location[1] + viewHeight / 2.0f;
            layoutItem(item, target, centerX, centerY, viewWidth, viewHeight);
            builder.addGuide(item.highlight);
        }
        showSequence(builder);
    }

    public GuideHelper addItem(String key, int viewId, int style, int gravity) {
        // Returns this unchanged when the key is already marked shown, so chained calls still
        // work.
        if (!isEnabled(key)) return this;
        GuideItem item = newItem(key, viewId, style, gravity);
        items.add(item);
        return this;
    }

    private void showSequence(Guide.GuideBuilder builder) {
        builder.build()
                .setShowListener(sequence)
                .show();
    }

    public boolean isEnabled(String key) {
        return prefs.getBoolean(key, true);
    }

    /**
     * Takes the highlight geometry from the caller instead of measuring the view, so the item is
     * ready for show() without waiting for layout.
     */
    public GuideHelper addItemWithView(String key, int viewId, int style, int gravity,
                                       View view, float centerX, float centerY,
                                       float width, float height) {
        if (!isEnabled(key)) return this;
        GuideItem item = newItem(key, viewId, style, gravity);
        layoutItem(item, view, centerX, centerY, width, height);
        items.add(item);
        return this;
    }

    public GuideHelper setCondition(GuideCondition condition) {
        this.condition = condition;
        return this;
    }

    public void markShown(String key) {
        // Writing false disables the key for later addItem calls; apply() saves it in the
        // background.
        prefs.edit().putBoolean(key, false).apply();
    }

    public void layoutItem(GuideItem item, View view, float centerX, float centerY,
                           float width, float height) {
        // The guide layout is chosen by the item's style; the highlight then combines it with the
        // geometry and gravity.
        SimpleGuideLayout layout = SimpleGuideLayout.create(activity, view, item.style);
        item.highlight = GuideController.create(centerX, centerY, width, height,
                item.gravity, layout, -1);
        // Only a click marks the guide as shown; a guide dismissed any other way stays enabled.
        item.highlight.setClickListener(() -> dismissItem(item));
    }

    public void show() {
        // show() uses each item's highlight as set by layoutItem and does not measure anything.
        if (items.isEmpty()) return;
        Guide.GuideBuilder builder = new Guide.GuideBuilder(activity);
        for (GuideItem item : items) {
            builder.addGuide(item.highlight);
        }
        showSequence(builder);
    }

    public void showForView(View view) {
        if (items.isEmpty()) return;
        // The view ids are collected in item order so the waiter can report each one once it is
        // laid out.
        int[] viewIds = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            viewIds[i] = items.get(i).viewId;
        }
        new LayoutWaiter().waitForViews(view, this::onViewsReady, viewIds);
    }

    // ==================== Public API ====================

    public interface GuideCondition {
        boolean isMet();
    }

    public static class GuideItem {
        private int style;
        private String key;
        private int viewId;
        private int gravity;

        private GuideController highlight;
    }
}
