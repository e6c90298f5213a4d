/*
 * Hosts the draft, audio and video tabs and opens on the audio tab without animation. Once the tab
 * strip holds one tab per fragment, a one-shot layout listener takes the first tab view, which is
 * the draft tab. It then observes DraftManager's save state to show an 8dp badge on that tab when
 * the state is true and hide it when false.
 */
package app.media.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.solvavan.supersound.VideoPlayActivity;

import app.draft.DraftManager;
import app.media.MediaUtils;
import app.widget.BadgeHelper;

import v89.solvavan.supersound.R;

public class StudioFragment extends BaseViewPagerFragment {

    /**
     * Created once, inside the layout listener.
     */
    private BadgeHelper indicatorHelper;
    /**
     * First tab view, which pairs with DraftFragment because loadTabs adds it first.
     */
    private View selectedTab;

    @Override
    void loadTabs() {
        titles.add(MediaUtils.getString(R.string.draft));
        titles.add(MediaUtils.getString(R.string.audio));
        titles.add(MediaUtils.getString(R.string.video));
        fragments.add(new DraftFragment());
        fragments.add(new AudioFragment());
        fragments.add(new StudioVideoFragment());
    }

    @Override
    void setupViews(@NonNull View view) {
        super.setupViews(view);

        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // wait until all tabs have been laid out
                if (tabLayout.getTabCount() == fragments.size()) {
                    // Removing the listener makes this setup run only once.
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    View item = tabLayout.getChildAt(0);
                    // The badge is set up only when the layout's first child is the LinearLayout
                    // of tabs.
                    if (item instanceof LinearLayout) {
                        LinearLayout tabs = (LinearLayout) item;
                        selectedTab = tabs.getChildAt(0);
                        if (indicatorHelper == null) {
                            indicatorHelper = new BadgeHelper();
                            indicatorHelper.setSize(MediaUtils.dpToPxInt(8.0f));
                            // Without a view, getViewLifecycleOwner would throw, so observation is
                            // skipped.
                            if (getView() == null) {
                                return;
                            }

                            DraftManager.Companion.getInstance(view.getContext().getApplicationContext())
                                    .getSaveState()
                                    .observe(getViewLifecycleOwner(), this::updateIndicator);
                        }
                    }
                }
            }

            private void updateIndicator(Boolean r) {
                // Emissions arriving before both the helper and the tab exist are ignored.
                if (indicatorHelper == null || selectedTab == null) {
                    return;
                }
                if (r) {
                    indicatorHelper.show(selectedTab);
                } else {
                    indicatorHelper.hide(selectedTab);
                }
            }
        });

        // Index 1 is AudioFragment, so the page opens on the audio tab.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to VideoPlayActivity's handler.
        VideoPlayActivity.handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    String getPageName() {
        return "Studio";
    }

    @Override
    public int getTitleRes() {
        return R.string.make_room;
    }
}
