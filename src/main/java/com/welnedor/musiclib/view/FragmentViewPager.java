/*
 * A ViewPager that accepts only a FragmentPagerAdapter. When the selected page changes, it calls
 * onHiddenChanged(true) on the fragment that was showing, so pages such as the music list can
 * pause themselves. currentPosition records the last selected page and starts at 0.
 */
package com.welnedor.musiclib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class FragmentViewPager extends ViewPager {
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int currentPosition;
    private FragmentPagerAdapter pagerAdapter;

    private void initListener() {
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter == null) {
                    return;
                }
                // The old page's fragment is fetched through the adapter's getItem, and only a
                // fragment that is currently visible is told it is hidden. currentPosition then
                // moves to the new page.
                if (position != currentPosition) {
                    Fragment currentFragment = pagerAdapter.getItem(currentPosition);
                    if (currentFragment.isVisible()) {
                        currentFragment.onHiddenChanged(true);
                    }
                    currentPosition = position;
                }
            }
        };
        currentPosition = 0;
    }

    public FragmentViewPager(@NonNull Context context) {
        super(context);
        initListener();
    }

    public FragmentViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // A null adapter also fails the instanceof test and throws.
        if (adapter instanceof FragmentPagerAdapter) {
            super.setAdapter(adapter);
            pagerAdapter = (FragmentPagerAdapter) adapter;
            // Removing before adding keeps repeated setAdapter calls from registering the page
            // listener more than once.
            removeOnPageChangeListener(pageChangeListener);
            addOnPageChangeListener(pageChangeListener);
        } else {
            throw new IllegalArgumentException("adapter not instanceof FragmentPagerAdapter");
        }
    }
}
