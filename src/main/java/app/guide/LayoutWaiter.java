/*
 * Waits until a set of views under a root view have been found and laid out, then hands them to a
 * callback keyed by id. It checks at once and otherwise checks again on every global layout pass,
 * removing its layout listener once all ids are found.
 */
package app.guide;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class LayoutWaiter {
    private boolean waiting = false;
    private final HashMap<Integer, View> foundViews = new HashMap<>();

    public void waitForViews(final View rootView, final ViewsCallback callback,
            final int... viewIds) {
        // The call is ignored while a previous wait is unfinished, or when the root is null or
        // there are no ids.
        if (waiting || rootView == null || viewIds == null || viewIds.length == 0) {
            return;
        }

        waiting = true;
        foundViews.clear();

        if (collectViews(rootView, callback, viewIds)) {
            return;
        }

        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (collectViews(rootView, callback, viewIds)) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Views found in earlier passes are kept, and a view counts only once its width is above zero.
     * The callback receives this instance's own map, which the next waitForViews clears. If
     * viewIds repeats an id, the map can never reach viewIds.length, so the wait never completes
     * and later calls are ignored.
     */
    private boolean collectViews(View rootView, ViewsCallback callback, int... viewIds) {
        for (int viewId : viewIds) {
            if (foundViews.containsKey(viewId)) {
                continue;
            }

            View view = rootView.findViewById(viewId);
            if (view != null && view.getWidth() > 0) {
                foundViews.put(viewId, view);
            }
        }

        if (foundViews.size() == viewIds.length) {
            waiting = false;
            callback.onViewsFound(foundViews);
            return true;
        }

        return false;
    }

    public interface ViewsCallback {
        void onViewsFound(HashMap<Integer, View> viewMap);
    }
}
