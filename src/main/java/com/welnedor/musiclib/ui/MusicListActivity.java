/*
 * Shows the music of one label as a tab pager with one page per category. start puts the label in
 * the intent under music_label and onCreate reads it back, so the activity expects to be opened
 * through start with a non-null label. Pages are built in onFailed from CategoryManager's list,
 * while onChanged does nothing.
 */
package com.welnedor.musiclib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welnedor.musiclib.R;

import java.util.ArrayList;

import app.music.CategoryManager;
import app.music.LoadListener;
import app.music.ui2.BaseFragment;
import app.model.MusicCategory;
import app.model.MusicLabel;

public class MusicListActivity extends BaseActivity implements LoadListener {

    private CategoryManager categoryManager;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<MusicCategory> categories;
    private ArrayList<BaseFragment> fragments;
    private MusicLabel label;

    public static void start(Activity context, MusicLabel label) {
        Intent intent = new Intent(context, MusicListActivity.class);
        intent.putExtra("music_label", label);
        context.startActivity(intent);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_music_list);
        tabLayout = findViewById(R.id.music_tabs);
        viewPager = findViewById(R.id.viewPager);

        label = getIntent().getParcelableExtra("music_label");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing label extra leaves label null, and this call then throws.
        setTitle(label.getName());
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        categories = new ArrayList<>();
        fragments = new ArrayList<>();
        categoryManager = CategoryManager.getInstance();
        categoryManager.addListener(this);
        categoryManager.requestCategories();
    }

    @Override
    protected void onDestroy() {
        // Detaches from the shared CategoryManager so it stops calling into this activity.
        categoryManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onFailed() {
        tabLayout.removeAllTabs();
        categories.clear();
        fragments.clear();

        // categories and fragments are filled in the same order, so page i shows category i.
        categories.addAll(categoryManager.getCategories());
        for (MusicCategory category : categories) {
            fragments.add(MusicListFragment.newInstance(label, category, false));
        }

        // With no categories the tabs stay cleared and no new adapter is set.
        if (!fragments.isEmpty()) {
            viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions index the shared fragments list, which onFailed rebuilds before setting a
            // new adapter.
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
