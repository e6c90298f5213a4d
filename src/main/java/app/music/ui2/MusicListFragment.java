/*
 * Fragment that lists downloaded tasks from `DownloadManager2` in a RecyclerView through
 * `TrackListAdapter`, and shows an empty view when the adapter has no tracks. `onCreateView` binds
 * views and sets up the list, which registers this fragment as task and item listener;
 * `onDestroyView` unregisters it. Each change refreshes the whole list and the empty view. A click
 * either opens a preview through the result launcher or dispatches the task to `AppCore`, and a
 * preview result may select a page.
 */
package app.music.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.musiclib.R;
import com.welnedor.musiclib.ui.MusicPreviewActivity;

import app.core2.AppCore;
import app.music.ui.TrackListAdapter;

import app.music.DownloadManager2;

import app.model.DownloadTask;

/**
 * 音乐列表页面
 *
 */

public class MusicListFragment extends BaseFragment implements DownloadManager2.TaskListener, DownloadManager2.ItemListener {
    /**
     * Registered in the constructor because AndroidX requires `registerForActivityResult` to be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<android.content.Intent> previewLauncher;

    private RecyclerView recyclerView;
    private DownloadManager2 musicManager;
    private TrackListAdapter adapter;
    private ViewStub emptyStub;

    public MusicListFragment() {
        previewLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPreviewResult(result)
        );
    }

    /**
     * Must run after `bindViews`, since it uses `recyclerView`. The click listener's position is
     * resolved through `getDownloadedAt` in `onItemClick`.
     */
    private void setupList() {
        musicManager = DownloadManager2.getInstance();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new TrackListAdapter(recyclerView.getContext(), musicManager);
        recyclerView.setAdapter(adapter);
        musicManager.addTaskListener(this);
        musicManager.addItemListener(this);
        adapter.setListener((v, position, type) -> {
            onItemClick(v, position, type);
        });
        updateEmptyView();
    }

    private void bindViews(View view) {
        View root = view.findViewById(R.id.loadingGroup);
        root.setVisibility(View.GONE);
        // Reset because a new view hierarchy needs its own stub inflated; an old empty view would
        // belong to the discarded layout.
        empty = null;
        emptyStub = view.findViewById(R.id.vs_empty);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    /**
     * Positions that map to no task are ignored. Type 0 opens the preview, type 1 dispatches the
     * page, and any other type does nothing.
     */
    private void onItemClick(View view, int position, int type) {
        DownloadTask task = musicManager.getDownloadedAt(position);
        if (task == null) {
            return;
        }
        switch (type) {
            case 0: {
                MusicPreviewActivity.start(previewLauncher, view.getContext(), task);
                break;
            }
            case 1: {
                AppCore.getInstance().dispatchPage(task);
                break;
            }
        }
    }

    /**
     * -1 from `getFileId` means no file was chosen, so no page is selected.
     */
    private static void onPreviewResult(ActivityResult result) {
        int selectId = MusicPreviewActivity.getFileId(result);
        if (selectId != -1) {
            AppCore.getInstance().selectPage(selectId);
        }
    }

    /**
     * Stays null until the stub is inflated. A `ViewStub` inflates only once, so later refreshes
     * just toggle visibility.
     */
    private View empty;

    /**
     * Does nothing before `setupList` creates the adapter. During `onCreateView`, `getView()` is
     * still null, so the first inflation happens in the call from `onViewCreated`.
     */
    private void updateEmptyView() {
        if (adapter == null) {
            return;
        }
        if (adapter.getTrackCount() == 0) {
            if (empty == null && getView() != null) {
                empty = emptyStub.inflate();
            }
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
        } else {
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTaskUpdated(DownloadTask task) {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onItemChanged(DownloadTask task) {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_music_list, container, false);
        bindViews(view);
        setupList();
        return view;
    }

    /**
     * Listeners are removed first so the manager stops notifying a fragment whose view is gone.
     */
    @Override
    public void onDestroyView() {
        DownloadManager2.getInstance().removeTaskListener(this);
        DownloadManager2.getInstance().removeItemListener(this);
        super.onDestroyView();
        adapter.stop();
    }

    /**
     * Playback is paused only when hiding; the empty view is refreshed both when hiding and when
     * showing again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (adapter != null) {
                adapter.pause();
            }
        }
        updateEmptyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.pause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateEmptyView();
    }
}
