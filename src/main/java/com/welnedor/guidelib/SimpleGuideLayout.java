package com.welnedor.guidelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-screen layer of one guide step: a tip text next to the highlighted view, below it when the
 * view sits in the upper half of the window and above it otherwise.
 */
public class SimpleGuideLayout extends FrameLayout {

    private SimpleGuideLayout(Context context) {
        super(context);
    }

    /**
     * tipRes is the string resource of the tip shown for the target view.
     */
    public static SimpleGuideLayout create(Activity activity, View target, int tipRes) {
        SimpleGuideLayout layout = new SimpleGuideLayout(activity);
        TextView tip = new TextView(activity);
        tip.setText(tipRes);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tip.setGravity(Gravity.CENTER);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                activity.getResources().getDisplayMetrics());

        int[] location = new int[2];
        target.getLocationInWindow(location);
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        int targetTop = location[1];
        int targetBottom = location[1] + target.getHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        if (targetTop + target.getHeight() / 2 < windowHeight / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = targetBottom + margin;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = Math.max(0, windowHeight - targetTop) + margin;
        }
        layout.addView(tip, params);
        return layout;
    }
}
