package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import app.media.ui.BasePage;
import app.media.ui.SelectLocalFragment;
import app.media.ui.StorageMusicFragment;

import v89.solvavan.supersound.R;

/**
 * Audio picker of a tool: a local audio page (SelectLocalFragment) and a storage browser page
 * (StorageMusicFragment) under two tabs. The pages build the AudioOperationController with the
 * picker's type and hand it the picked file(s); this screen hosts them, asks the page on screen
 * about back presses and passes activity results on.
 */
public class SelectAudioV2Activity extends BaseActivity {

    static final String EXTRA_TYPE = "edit_type";
    private static final String TAG_LIST = "picker_list";
    private static final String TAG_STORAGE = "picker_storage";
    private static final String STATE_TAB = "picker_tab";

    protected int type;
    private TabLayout tabLayout;
    private BasePage listPage;
    private BasePage storagePage;
    private int currentTab;

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, SelectAudioV2Activity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void readIntentExtras() {
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
    }

    /** The page of the first tab: the device's media of the picker's kind. */
    protected BasePage createListPage() {
        return SelectLocalFragment.newInstance(type);
    }

    /** The storage page lists audio files here; the video picker lists videos. */
    protected boolean isAudio() {
        return true;
    }

    /** false leaves out the storage tab, so only the list page shows. */
    protected boolean hasStoragePage() {
        return true;
    }

    protected int getTitleRes() {
        return R.string.picker_title_audio;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio_v2);
        setTitle(getTitleRes());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a restart the fragment manager has brought the pages back; only missing ones are
        // made.
        FragmentManager fm = getSupportFragmentManager();
        listPage = (BasePage) fm.findFragmentByTag(TAG_LIST);
        storagePage = (BasePage) fm.findFragmentByTag(TAG_STORAGE);
        FragmentTransaction transaction = fm.beginTransaction();
        if (listPage == null) {
            listPage = createListPage();
            transaction.add(R.id.picker_container, listPage, TAG_LIST);
        }
        if (hasStoragePage() && storagePage == null) {
            storagePage = StorageMusicFragment.newInstance(type, isAudio(), false, false);
            transaction.add(R.id.picker_container, storagePage, TAG_STORAGE);
        }
        transaction.commitNow();

        currentTab = savedInstanceState != null ? savedInstanceState.getInt(STATE_TAB, 0) : 0;
        tabLayout = findViewById(R.id.picker_tabs);
        if (storagePage == null) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.picker_tab_local), currentTab == 0);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.picker_tab_storage), currentTab == 1);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        showTab(currentTab);
    }

    /** Shows one page and hides the other, so only the shown page's menu is in the toolbar. */
    private void showTab(int tab) {
        currentTab = storagePage == null ? 0 : tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab == 0) {
            transaction.show(listPage);
            if (storagePage != null) {
                transaction.hide(storagePage);
            }
        } else {
            transaction.show(storagePage).hide(listPage);
        }
        transaction.commitNow();
    }

    private BasePage getCurrentPage() {
        return currentTab == 0 ? listPage : storagePage;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The page on screen goes first: the storage page steps back out of a folder.
        BasePage page = getCurrentPage();
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (VideoPlayActivity.handleActivityResult(this, requestCode, resultCode, data)) {
            return;
        }
        // The storage page starts the system document picker through this activity (code 1).
        for (BasePage page : new BasePage[]{listPage, storagePage}) {
            if (page != null && page.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void finish() {
        // The local page's ad is closed as the picker closes, before the page is destroyed.
        if (listPage instanceof SelectLocalFragment) {
            ((SelectLocalFragment) listPage).finishFirstLoad();
        }
        super.finish();
    }
}
