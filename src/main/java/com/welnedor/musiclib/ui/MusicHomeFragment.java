/*
 * Music home page with a horizontal two-row strip of labels on top and a tab pager of categories
 * below, both fed by shared singletons. initData registers this fragment as listener on
 * LabelRepository and CategoryManager and starts both loads. onChanged refreshes the label strip,
 * and onFailed rebuilds the tabs from a fixed downloaded page plus the fetched categories.
 * categories and fragments are parallel lists that the pager adapter indexes together, and the
 * listeners are detached in onDestroyView.
 */
package com.welnedor.musiclib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welnedor.musiclib.R;
import com.welnedor.musiclib.view.ScrollIndicatorsView;

import java.util.ArrayList;

import app.music.CategoryManager;
import app.music.LabelRepository;
import app.music.LoadListener;
import app.music.ui.LabelAdapter;
import app.music.ui2.BaseFragment;
import app.model.MusicCategory;
import app.model.MusicLabel;

public class MusicHomeFragment extends BaseFragment implements LoadListener {

    private LabelRepository labelRepository;
    private CategoryManager categoryManager;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<MusicCategory> categories;
    private ArrayList<BaseFragment> fragments;
    private RecyclerView labelList;
    private LabelAdapter labelAdapter;
    private View loadingView;
    private MusicLabel allLabel;
    private ScrollIndicatorsView scrollIndicators;

    /**
     * Needs the views from initViews, since it reads labelList and scrollIndicators.
     */
    private void initData() {
        labelRepository = LabelRepository.getInstance();
        categoryManager = CategoryManager.getInstance();
        // Shared label given to every category page built in onFailed.
        allLabel = new MusicLabel(null, "all", -1);
        categories = new ArrayList<>();
        fragments = new ArrayList<>();

        labelRepository.setListener(this);
        categoryManager.addListener(this);

        GridLayoutManager manager = new GridLayoutManager(labelList.getContext(), 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        labelList.setLayoutManager(manager);
        // onChanged refreshes this adapter by notification only, never by handing it a new list.
        labelList.setAdapter(labelAdapter = new LabelAdapter(getActivity(), labelRepository.getLabels()));
        scrollIndicators.setupWithRecyclerView(labelList);

        labelRepository.loadLabels();
        categoryManager.requestCategories();
    }

    @Override
    public void onChanged() {
        loadingView.setVisibility(View.GONE);
        labelAdapter.notifyDataSetChanged();

        if (labelAdapter.getItemCount() > 12)
            labelList.scrollToPosition(12);
    }

    @Override
    public void onFailed() {
        // Clears both lists together, so index i in categories stays the title of page i in
        // fragments.
        tabLayout.removeAllTabs();
        categories.clear();
        fragments.clear();

        // The downloaded page comes first, so each fetched category sits one index later; for
        // example, with 3 categories both lists hold 4 entries.
        categories.add(new MusicCategory("download", getString(R.string.downloaded), 0));
        fragments.add(new app.music.ui2.MusicListFragment());
        ArrayList<MusicCategory> musicCategories = categoryManager.getCategories();
        categories.addAll(musicCategories);
        for (MusicCategory category : musicCategories) {
            fragments.add(MusicListFragment.newInstance(allLabel, category));
        }

        viewPager.setAdapter(new LabelPagerAdapter(getChildFragmentManager()));
        // Keeps every page alive; with 4 pages the limit is 4.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the first fetched category rather than the downloaded page when there is one.
        if (categories.size() > 1)
            viewPager.setCurrentItem(1);
    }

    private void initViews(View root) {
        labelList = root.findViewById(R.id.labelGroup);
        scrollIndicators = root.findViewById(R.id.scrollIndicatorsView);
        tabLayout = root.findViewById(R.id.music_tabs);
        viewPager = root.findViewById(R.id.viewPager);
        loadingView = root.findViewById(R.id.loadingGroup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_music_home, container, false);
        initViews(root);
        initData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, loads that finish no longer call onChanged or onFailed here, whose views
        // belong to the destroyed layout.
        labelRepository.setListener(null);
        categoryManager.removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // fragments is null until onCreateView runs initData.
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            if (fragment == null) continue;
            fragment.onHiddenChanged(hidden);
        }
    }

    /**
     * Pages are the prebuilt fragments, so getItem returns existing instances instead of creating
     * new ones.
     */
    class LabelPagerAdapter extends FragmentPagerAdapter {

        public LabelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getTitle();
        }
    }

}
