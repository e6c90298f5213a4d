/*
 * Builds a settings row as a horizontal LinearLayout holding two TextViews it creates itself: a
 * title that fills the spare width and a value text sized to its content at the row's end. The
 * title and an optional icon come from layout attributes once, in the constructor; setTitle and
 * setValueText then replace the texts directly.
 */
package com.solvavan.supersound.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the settings page: an optional icon and a title on the left, a value text on the
 * right. In XML the title is android:title and the icon android:icon.
 */
public class SettingsItemView extends LinearLayout {
    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.title};
    private final TextView titleView;
    private final TextView valueView;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        setFocusable(true);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setCompoundDrawablePadding(dp(12));
        // Zero width with weight 1 gives the title whatever width the value text leaves, so the
        // value stays at the row's end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The indexes follow ATTRS: 0 reads the icon and 1 the title.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        titleView.setText(a.getText(1));
        Drawable icon = a.getDrawable(0);
        if (icon != null) {
            // Relative placement puts the icon on the title's start side, the right in a
            // right-to-left layout.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
        a.recycle();
    }

    /**
     * The cast drops the fraction: 12 dp at density 2.625 is 31.5, returned as 31.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValueText(String value) {
        valueView.setText(value);
    }
}
