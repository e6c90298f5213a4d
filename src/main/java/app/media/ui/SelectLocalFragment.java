/*
 * Lists audio from the shared AudioLibrary singleton and lets the user pick one song or several as
 * input for an AudioOperationController built from the "edit_type" argument. onCreateView reloads
 * the library, and onViewCreated wires the adapter and registers the fragment as a change
 * listener. From then on, onChanged keeps the loading indicator, folder label, list and join menu
 * item in step with the library. In multi mode, picks go through onItemChosen's count limit and
 * the join item starts the controller with every selected song. In single mode, a row tap starts
 * the controller with that one item. The listener is removed in onDestroy.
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
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.solvavan.supersound.App;
import com.solvavan.supersound.VideoPlayActivity;
import com.solvavan.supersound.view.WrapContentLinearLayoutManager;

import app.decoration.BottomSpaceDecoration;

import app.media.MediaUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import app.adapter.SelectAudioAdapter;

import app.model.AudioFile;

import v89.solvavan.supersound.R;

import app.audio2.AudioLibrary;
import app.audio2.AudioOperationController;
import app.audio2.GuideHelper;

import app.dialog.MediaGroupDialog;
import app.dialog.MediaInfoDialogs;

import app.popup.FormatChooserDialog;

import app.listener.ItemClickListener;

// 从本地选择音频
public class SelectLocalFragment extends BasePage implements ItemClickListener, AudioLibrary.ChangeListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private SelectAudioAdapter adapter;
    /**
     * Stays null until onCreateOptionsMenu has run, so onChanged checks it before enabling or
     * disabling it.
     */
    private MenuItem menuJoinItem;
    /**
     * Built on the first sort click and reused afterwards, so it keeps the sort mode it was
     * created with.
     */
    private FormatChooserDialog sortPopup;
    /**
     * Created at most once, the first time onChanged sees a non-empty selection while an activity
     * is attached.
     */
    private GuideHelper guideTip;
    private AudioOperationController operationController;
    private View loadingView, groupLayout;
    private TextView groupNameView;
    /**
     * True until the adapter's ad has been closed once, by either finishFirstLoad or onDestroy;
     * both check it so closeAd runs at most once.
     */
    private boolean firstLoad = true;
    /**
     * Set by showGuideTip so the multi-select guide appears at most once, whichever of the three
     * ad callbacks fires first.
     */
    private final AtomicBoolean guideShown = new AtomicBoolean(false);

    /**
     * Stores the operation type under "edit_type"; onViewCreated reads it back and falls back to 1
     * when no arguments are set.
     */
    public static SelectLocalFragment newInstance(int type) {
        SelectLocalFragment fragment = new SelectLocalFragment();
        Bundle args = new Bundle();
        args.putInt("edit_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int type = 1;
        Bundle args = getArguments();
        if(args != null) {
            type = args.getInt("edit_type", 1);
        }

        loadingView = view.findViewById(R.id.ll_loadding);
        groupNameView = view.findViewById(R.id.tv_group_name);
        groupLayout = view.findViewById(R.id.ll_group);
        groupLayout.setOnClickListener(this);
        // The folder picker stays unclickable until the library reports it is loaded, either just
        // below or later in onChanged.
        groupLayout.setClickable(false);
        recyclerView = view.findViewById(R.id.recyclerView);

        AudioLibrary library = AudioLibrary.getInstance();
        // Resets the library to show all songs before the adapter is built, so the list does not
        // open on an earlier folder or search.
        library.showAllSongs();
        operationController = new AudioOperationController(getActivity(), type);
        // The singleton keeps selections across screens, so multi mode clears them first and
        // counts start from zero.
        if (operationController.isMultiMode()) {
            library.clearSelected();
        }
        adapter = new SelectAudioAdapter(getActivity(), library, operationController.isMultiMode());
        // Row select taps go through onItemChosen, which enforces the selection limit before
        // touching the library.
        adapter.setOnSelectListener(index -> onItemChosen(library, index));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));
        // Adds 56dp of space under the last row.
        recyclerView.addItemDecoration(new BottomSpaceDecoration(0, 0, MediaUtils.dpToPxInt(56.0F)));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        adapter.setClickListener(this);
        // From here on every library change calls onChanged; onDestroy removes this registration.
        library.addChangeListener(this);

        // If loading already finished, no further change event may arrive, so the loading view is
        // hidden and the picker is enabled here.
        if (library.isLoaded()) {
            loadingView.setVisibility(View.GONE);
            groupLayout.setClickable(true);
        }
        groupNameView.setText(library.getCurrentFolderName());

        // In multi mode, the select-audio guide is shown once the ad slot settles, whether it
        // fails to load, fails to show or is shown.
        if (operationController.isMultiMode()) {
            Activity activity = getActivity();
            if(activity != null) {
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
    }

    @Override
    String getPageName() {
        return "Select-Local";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.audio_join, menu);
        // The join item is taken by its position in the inflated menu.
        menuJoinItem = menu.getItem(3);

        Activity activity = getActivity();
        // Menu setup is skipped while the activity is finishing or destroyed; menuJoinItem is
        // still assigned above.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
                searchView.setOnCloseListener(SelectLocalFragment::onSearchClosed);
                // Only a submitted query searches the library; typing alone does nothing.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        adapter.stopScrolling();
                        AudioLibrary.getInstance().search(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }

            // Multi mode enables join only when at least one song is selected; single mode hides
            // it because a row tap starts the operation directly.
            if (operationController.isMultiMode()) {
                menuJoinItem.setEnabled(AudioLibrary.getInstance().getSelectedCount() > 0);
            } else {
                menuJoinItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return false;
        }

        final int itemId = item.getItemId();
        if (itemId == R.id.action_join) {
            operationController.start(AudioLibrary.getInstance().getSelectedSongs());
        } else if(itemId == R.id.action_refresh) {
            // Scrolling is stopped before the library is told to refresh, so the list is not
            // mid-fling when its data changes.
            adapter.stopScrolling();
            AudioLibrary.getInstance().notifyEmpty();
        } else if(itemId == R.id.action_sort) {
            if(sortPopup == null) {
                sortPopup = MediaInfoDialogs.createSortDialog(activity, AudioLibrary.getInstance().getSortMode(), SelectLocalFragment::onSortSelected);
            }
            sortPopup.show();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AudioLibrary library = AudioLibrary.getInstance();
        // Reloads on every view creation, before onViewCreated registers the listener.
        library.reload();
        return inflater.inflate(R.layout.fragment_music_in_media_store, container, false);
    }

    /**
     * Closing the search reloads the library. Returning false keeps SearchView's own close
     * handling.
     */
    private static boolean onSearchClosed() {
        AudioLibrary.getInstance().reload();
        return false;
    }

    @Override
    public void onChanged() {
        AudioLibrary library = AudioLibrary.getInstance();
        // Changes are ignored until the first load completes; before that the initial loading view
        // stays up.
        if (!library.isLoaded()) {
            return;
        }

        if(library.isScanning()) {
            loadingView.setVisibility(View.VISIBLE);
            groupLayout.setClickable(false);
        } else {
            loadingView.setVisibility(View.GONE);
            groupLayout.setClickable(true);
        }

        groupNameView.setText(library.getCurrentFolderName());
        adapter.notifyDataSetChanged();
        if (menuJoinItem != null) {
            // True when something is selected. It enables join and, the first time, points the
            // user at it with the next-step guide.
            boolean disableJoin = library.getSelectedCount() > 0;
            menuJoinItem.setEnabled(disableJoin);
            if(disableJoin) {
                Activity activity = getActivity();
                if(activity != null && guideTip == null) {
                    guideTip = new GuideHelper(activity);
                    guideTip.addItem("action_next", R.id.action_join, R.string.tap_next_step, 0)
                            .showForView(activity.getWindow().getDecorView());
                }
            }
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        AudioLibrary library = AudioLibrary.getInstance();
        int parentId = parent.getId();
        if(parentId == R.id.recyclerView) {
            AudioFile item = library.getVisibleSong(position);
            FragmentActivity activity = getActivity();
            if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if(item != null) {
                // In multi mode a row tap only previews the item with the operation type, since
                // picking happens through the select control.
                if(operationController.isMultiMode()) {
                    VideoPlayActivity.playWithType(activity, item, false, operationController.getType());
                } else {
                    operationController.startWithItem(item);
                }
            }
        } else if(parentId == R.id.groupRecyclerView) {
            adapter.stopScrolling();
            // The tapped folder position goes to the library, which re-filters and notifies,
            // ending in onChanged.
            library.sortAndNotify(position);
        }
    }

    @Override
    public void onClick(View v) {
        new MediaGroupDialog(getActivity(), AudioLibrary.getInstance().getFolders(), this).show();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the singleton stops calling into this fragment.
        AudioLibrary.getInstance().removeChangeListener(this);
        super.onDestroy();
        // Closes the ad only if finishFirstLoad has not already done so.
        if(adapter != null && firstLoad) {
            adapter.closeAd();
            firstLoad = false;
        }
    }

    /**
     * Looks up the visible song at the tapped index. A missing item is ignored.
     */
    private void onItemChosen(AudioLibrary library, int index) {
        AudioFile item = library.getVisibleSong(index);
        if (item == null) {
            return;
        }
        // Only an unselected item (index -1) is checked against the limit, so deselecting is never
        // blocked, and debug builds skip the check. For example, with maxCount 3 and 3 already
        // selected, a fourth pick opens ProfessionalActivity with "block_task_" plus the type and
        // returns without selecting.
        if (item.getSelectedIndex() == -1 && !App.instance.isDebugBuild()) {
            int selectedCount = library.getSelectedCount();
            int maxCount = operationController.getMaxCount();
            if (selectedCount >= maxCount) {
                Activity activity = getActivity();
                if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ProfessionalActivity.startFromContext(activity, "block_task_" + operationController.getType());
                }
                return;
            }
        }
        library.selectSong(index);
    }

    /**
     * Returns null because the sort dialog's callback type produces a Void.
     */
    private static Void onSortSelected(Integer sort) {
        AudioLibrary.getInstance().setSortMode(sort);
        return null;
    }

    private void showGuideTip() {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        // Once the flag is set, later ad callbacks return here without showing anything.
        if(guideShown.get()) {
            return;
        }
        guideShown.set(true);
        new GuideHelper(activity).addItem("multi_select_audio",
                R.id.rl_p, R.string.guide_tip_select_audio, 0).showForView(recyclerView);
    }

    /**
     * Public entry for closing the adapter's ad once; it shares the firstLoad flag with onDestroy,
     * so whichever runs first does the close.
     */
    public void finishFirstLoad() {
        if(adapter != null && firstLoad) {
            adapter.closeAd();
            firstLoad = false;
        }
    }
}
