package app.widget;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Puts a red dot in the top right corner of a view (drawn in the view's overlay) and takes it
 * away again. setSize sets the dot's diameter in px for dots shown after it.
 */
public class BadgeHelper {
    private static final int BADGE_COLOR = 0xFFF44336;
    private final WeakHashMap<View, ShapeDrawable> badges = new WeakHashMap<>();
    private int size = 16;

    public void setSize(int size) {
        this.size = size;
    }

    public void show(View view) {
        if (view == null || badges.containsKey(view)) return;
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(BADGE_COLOR);
        badges.put(view, dot);
        if (view.getWidth() > 0) {
            place(view, dot);
        } else {
            view.post(() -> place(view, dot));
        }
    }

    private void place(View view, ShapeDrawable dot) {
        if (badges.get(view) != dot) return;
        int right = view.getWidth() - view.getPaddingRight();
        int top = view.getPaddingTop();
        dot.setBounds(right - size, top, right, top + size);
        view.getOverlay().add(dot);
    }

    public void hide(View view) {
        if (view == null) return;
        ShapeDrawable dot = badges.remove(view);
        if (dot != null) {
            view.getOverlay().remove(dot);
        }
    }
}
