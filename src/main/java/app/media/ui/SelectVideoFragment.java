/*
 * Shows videos from the VideoManager singleton in a three-column grid and lets the user pick one
 * or several as input for an AudioOperationController whose type comes from "edit_type",
 * defaulting to 15. initViews loads the manager, builds the adapter and registers the fragment.
 * onChanged then keeps the loading view, folder label, grid and join item in step with the
 * manager. In multi mode, picks pass through onVideoChosen's count limit and join starts the
 * controller with the selected videos. In single mode, a tap starts it with one item. For type 14
 * a path filter flags videos without an audio track, and onDestroy removes both the listener and
 * the filter.
 */
package app.media.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.solvavan.supersound.App;
import com.solvavan.supersound.VideoPlayActivity;

import app.media.MediaUtils;

import app.adapter.SelectVideoAdapter;

import app.audio2.AudioOperationController;
import app.audio2.GuideHelper;
import app.audio2.VideoManager;

import app.dialog.MediaGroupDialog;
import app.dialog.MediaInfoDialogs;

import app.model.AudioFile;

import page.PageName;

import app.popup.FormatChooserDialog;

import v89.solvavan.supersound.R;

import app.listener.ItemClickListener;

@PageName(name = "select_video")
public class SelectVideoFragment extends BasePage implements VideoManager.Listener, ItemClickListener, View.OnClickListener {

    /**
     * Taken from VideoManager.getInstance().load() in initViews and used by every later callback.
     */
    private VideoManager videoManager;
    private RecyclerView recyclerView;
    private SelectVideoAdapter adapter;
    private MenuItem menuJoinItem;
    private FormatChooserDialog sortPopup;
    /**
     * Created at most once, the first time onChanged sees a selection.
     */
    private GuideHelper guideTip;
    private View loadingView, groupLayout;
    private TextView groupNameView;
    private AudioOperationController operationController;

    /**
     * Stores the type under "edit_type"; initViews reads it back with 15 as the fallback.
     */
    public static SelectVideoFragment newInstance(int type) {
        SelectVideoFragment fragment = new SelectVideoFragment();
        Bundle args = new Bundle();
        args.putInt("edit_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    String getPageName() {
        return "SelectVideoFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    private void initViews(View view) {
        // With no activity attached, nothing is set up and every field stays null.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle args = getArguments();
        int type = args != null ? args.getInt("edit_type", 15) : 15;
        operationController = new AudioOperationController(activity, type);
        // Loads the shared manager and resets it to all videos before the adapter is built.
        videoManager = VideoManager.getInstance().load();
        videoManager.showAllVideos();

        loadingView = view.findViewById(R.id.ll_loadding);
        groupNameView = view.findViewById(R.id.tv_group_name);
        groupLayout = view.findViewById(R.id.ll_group);
        groupLayout.setOnClickListener(this);
        // The folder picker stays unclickable until there are items or onChanged reports loading
        // done.
        groupLayout.setClickable(false);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Three columns of video cells.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new SelectVideoAdapter(activity, videoManager, operationController.isMultiMode());
        recyclerView.setAdapter(adapter);
        // Select taps go through onVideoChosen, which captures the activity from this call for the
        // upgrade screen.
        adapter.setOnSelectListener(index -> onVideoChosen(activity, index));
        adapter.setClickListener(this);
        videoManager.addListener(this);

        // Readiness is judged by whether the adapter already has items, not by a loaded flag.
        if (adapter.getItemCount() > 0) {
            loadingView.setVisibility(View.GONE);
            groupLayout.setClickable(true);
        }
        groupNameView.setText(videoManager.getCurrentFolderName());

        if (operationController.isMultiMode()) {
            // Clears selections left in the singleton so multi-mode counting starts at zero.
            videoManager.clearSelection();
        }

        if (operationController.getType() == 14) {
            // For type 14, each path is checked by checkAudioTrack; onDestroy sets the filter back
            // to null.
            videoManager.setPathFilter(SelectVideoFragment::checkAudioTrack);
        }

        // The select-video guide is shown when the ad slot fails to load, fails to show or is
        // shown.
        if (operationController.isMultiMode()) {
            adapter.setAdListener(new DefaultPlacementListener() {
                @Override
                public void handlePlacementFailed(int errorCode, String errorMsg) {
                    showGuideTip();
                }

                @Override
                public void handleShowFailed(AdAdapter showAdapter, String errorMsg) {
                    showGuideTip();
                }

                @Override
                public void handleAdapterShown(AdAdapter showAdapter) {
                    showGuideTip();
                }
            });
        }
    }

    private void onVideoChosen(Activity activity, int index) {
        AudioFile item = videoManager.getVisibleItem(index);
        if (item == null) {
            return;
        }
        // Only picking an unselected item (index -1) is limited, and debug builds skip it. With
        // maxCount 2 and 2 selected, a third pick opens ProfessionalActivity with
        // "video_multiple_choice" and returns without toggling.
        if (item.getSelectedIndex() == -1 && !App.instance.isDebugBuild()) {
            int selectedCount = videoManager.getSelectedCount();
            int maxCount = operationController.getMaxCount();
            if (selectedCount >= maxCount) {
                ProfessionalActivity.startFromContext(activity, "video_multiple_choice");
                return;
            }
        }
        videoManager.toggleSelection(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = getActivity();
        // Returns before inflating, so menuJoinItem stays null and onChanged leaves the join item
        // alone.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        inflater.inflate(R.menu.audio_join, menu);
        menuJoinItem = menu.findItem(R.id.action_join);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            searchView.setOnCloseListener(this::onSearchClosed);
            // Only a submitted query filters the videos by keyword; typing alone does nothing.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.stopScrolling();
                    videoManager.setKeyword(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }

        // Multi mode enables join only with at least one selection; single mode hides it.
        if (operationController.isMultiMode()) {
            menuJoinItem.setEnabled(videoManager.getSelectedCount() > 0);
        } else {
            menuJoinItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_join) {
            operationController.start(videoManager.getSelectedVideos());
        } else if (itemId == R.id.action_refresh) {
            // Scrolling stops before the reload so the grid is not mid-fling when its data
            // changes.
            adapter.stopScrolling();
            videoManager.reload();
        } else if (itemId == R.id.action_sort) {
            if (sortPopup == null) {
                sortPopup = MediaInfoDialogs.createSortDialog(activity, videoManager.getSortOrder(), this::onSortSelected);
            }
            sortPopup.show();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_in_media_store, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoManager.removeListener(this);
        videoManager.setPathFilter(null);
        if (adapter != null) {
            adapter.closeAd();
        }
    }

    /**
     * Closing the search only refreshes the visible list; returning false keeps SearchView's own
     * close handling.
     */
    private boolean onSearchClosed() {
        videoManager.refreshVisible();
        return false;
    }

    @Override
    public void onChanged() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // While the manager is loading, the loading view is shown and the folder picker is locked.
        if (videoManager.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            groupLayout.setClickable(false);
        } else {
            loadingView.setVisibility(View.GONE);
            groupLayout.setClickable(true);
        }
        adapter.notifyDataChanged();
        groupNameView.setText(videoManager.getCurrentFolderName());
        if (menuJoinItem != null) {
            // True when something is selected; it enables join and, the first time, shows the
            // next-step guide anchored to the window.
            boolean disableJoin = videoManager.getSelectedCount() > 0;
            menuJoinItem.setEnabled(disableJoin);
            if (disableJoin && guideTip == null) {
                guideTip = new GuideHelper(activity);
                guideTip.addItem("action_next", R.id.action_join, R.string.tap_next_step, 0)
                        .showForView(activity.getWindow().getDecorView());
            }
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // Handles taps from the grid and from MediaGroupDialog's folder list, which gets this
        // fragment as its listener.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int parentId = parent.getId();
        if (parentId == R.id.recyclerView) {
            AudioFile item = videoManager.getVisibleAt(position);
            if (item != null) {
                // In multi mode a cell tap only previews the video; single mode starts the
                // operation with it.
                if (operationController.isMultiMode()) {
                    VideoPlayActivity.play(activity, item, false);
                } else {
                    operationController.startWithItem(item);
                }
            }
        } else if (parentId == R.id.groupRecyclerView) {
            adapter.stopScrolling();
            // The tapped folder position is handed to the manager, which narrows the visible
            // videos.
            videoManager.selectFolder(position);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Passes this fragment as click listener so folder taps come back through onItemClick with
        // the groupRecyclerView id.
        new MediaGroupDialog(activity, videoManager.getFolders(), this).show();
    }

    /**
     * Returns null because the sort dialog's callback type produces a Void.
     */
    private Void onSortSelected(Integer sort) {
        videoManager.setSortOrder(sort);
        return null;
    }

    /**
     * Returns false for a path with audio metadata. Otherwise it shows the no-audio toast and
     * returns true.
     */
    private static boolean checkAudioTrack(String path) {
        if (MediaUtils.hasAudioMetadata(path)) {
            return false;
        }
        MediaUtils.showToastRes(R.string.no_audio_track);
        return true;
    }

    /**
     * Called from each of the three ad callbacks, with no flag of its own; each call builds a new
     * GuideHelper anchored to the grid.
     */
    private void showGuideTip() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        new GuideHelper(activity).addItem("multi_select_video",
                R.id.rl_p, R.string.guide_tip_select_video, 0).showForView(recyclerView);
    }
}
