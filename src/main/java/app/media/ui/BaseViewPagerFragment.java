/*
 * Hosts child pages in a ViewPager with a TabLayout, where the subclass's loadTabs fills the
 * fragment and title lists during setupViews. The pager adapter reads both lists by index, and a
 * page listener keeps currentFragment on the selected child while telling every child whether it
 * is now hidden. Activity results go only to the current child and permission results go to all
 * children. A tab chosen before the views exist is stored in position and applied when setupViews
 * runs.
 */
package app.media.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnedor.billing.ProfessionalActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import v89.solvavan.supersound.R;

public abstract class BaseViewPagerFragment extends BaseLayoutFragment {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    ArrayList<Fragment> fragments;
    ArrayList<String> titles;
    private Fragment currentFragment;


    @Override
    int getLayoutId() {
        return R.layout.fragment_home_viewpager;
    }

    /**
     * Before setupViews has created the pager, the index is only saved for later; afterwards the
     * pager jumps there without a scroll animation.
     */
    public void selectTab(int position) {
        if (viewPager == null) {
            setPosition(position);
        } else {
            viewPager.setCurrentItem(position, false);
        }
    }

    abstract void loadTabs();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.ic_pro).setOnClickListener(this::onProClick);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns silently while no page is current, for example when loadTabs added no fragments
        // or the saved position was out of range.
        if (currentFragment == null) return;
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (fragments == null) return;
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onProClick(View view) {
        ProfessionalActivity.startFromContext(getActivity(), "toolbar");
    }

    @Override
    protected boolean isTrackable() {
        return false;
    }

    /**
     * Serves the shared lists, so titles must hold one entry per fragment at the same index; only
     * the selected page is moved to the resumed state.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {


        TabPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    void setupViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        // The lists are recreated before loadTabs, so each new view holds only the tabs the
        // subclass adds now.
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        loadTabs();
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                Fragment current = fragments.get(position);
                for (Fragment fragment : fragments) {
                    // Each child gets onHiddenChanged(false) if it is the newly selected page and
                    // true otherwise, and only then does currentFragment move to it.
                    fragment.onHiddenChanged(fragment != current);
                }
                currentFragment = current;
            }
        });
        // The limit equals the tab count, so all pages stay created while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(fragments.size());
        if (position >= 0 && position < fragments.size()) {
            currentFragment = fragments.get(position);
            // Page 0 is already shown after setAdapter, so only other saved positions need the
            // jump; an out-of-range position leaves currentFragment null.
            if (position != 0) {
                viewPager.setCurrentItem(position, false);
            }
        }


        tabLayout = view.findViewById(R.id.tabLayout);

        // Runs after setAdapter so the tabs are built from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

}
