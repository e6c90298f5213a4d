/*
 * Shows a vertical list of tracks for the label and category stored in the fragment arguments,
 * with one TrackListLoader both loading the tracks and serving them to the adapter. onCreateView
 * binds the views first and then runs setupList, which needs the RecyclerView to exist. When
 * loading finishes, onLoaded hides the loading group and refreshes the list. A change in
 * DownloadManager2's list also refreshes it, and the fragment unregisters from DownloadManager2 in
 * onDestroyView. Item events open a preview screen, show an overlay, or select a page by track id,
 * and a preview result carrying an id also selects that page.
 */
package com.welnedor.musiclib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.ui.MusicListAdapter;
import app.music.ui2.BaseFragment;
import app.core2.AppCore;
import app.music.DownloadManager2;
import app.music.LoadedCallback;
import app.music.TrackListLoader;

import com.welnedor.musiclib.R;

import app.model.MusicCategory;
import app.model.MusicItem;
import app.model.MusicLabel;

public class MusicListFragment extends BaseFragment implements LoadedCallback, DownloadManager2.ListChangeListener {

    private TrackListLoader presenter;
    private MusicListAdapter adapter;

    private View loadingView;
    private RecyclerView recyclerView;
    /**
     * The launcher is registered as a field initializer because androidx requires
     * registerForActivityResult before the fragment is created; onPreviewResult receives the
     * preview screen's result.
     */
    private final ActivityResultLauncher<Intent> previewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPreviewResult);

    /**
     * The argument keys written here must match the ones setupList reads back ("music_label" and
     * "music_category").
     */
    static MusicListFragment newInstance(MusicLabel musicLabel, MusicCategory category, boolean fromHomePage) {
        MusicListFragment listFragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music_label", musicLabel);
        bundle.putParcelable("music_category", category);
        bundle.putBoolean("home_page", fromHomePage);
        listFragment.setArguments(bundle);

        return listFragment;
    }

    /**
     * Same as the three-argument form with fromHomePage set to true.
     */
    static MusicListFragment newInstance(MusicLabel musicLabel, MusicCategory category) {
        return newInstance(musicLabel, category, true);
    }

    /**
     * The track id is handed straight to AppCore.selectPage, so the list click and the preview
     * result select the same page for the same id.
     */
    private void playAt(int trackId) {
        AppCore.getInstance().selectPage(trackId);
    }

    /**
     * Requires the fragment to be built by newInstance, since getArguments() is dereferenced
     * without a null check. The listener is attached before reload() so that a load finishing at
     * once still reaches onLoaded.
     */
    private void setupList() {
        Bundle bundle = getArguments();
        MusicLabel musicLabel = bundle.getParcelable("music_label");
        MusicCategory category = bundle.getParcelable("music_category");
        presenter = new TrackListLoader(musicLabel, category);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new MusicListAdapter(recyclerView.getContext(), presenter);
        recyclerView.setAdapter(adapter);
        presenter.setListener(this);
        presenter.reload();
        adapter.setListener(this::onItemClick);
        DownloadManager2.getInstance().addListChangeListener(this);
    }

    private void bindViews(View view) {
        loadingView = view.findViewById(R.id.loadingGroup);
        recyclerView = view.findViewById(R.id.recyclerView);
    }


    /**
     * The event codes are 0 for preview, 1 for overlay and 2 for play; any other value does
     * nothing. The method also returns early when the fragment is detached or the position has no
     * track.
     */
    private void onItemClick(View v, int pos, int event) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        MusicItem track = presenter.getTrack(pos);
        if (track == null) {
            return;
        }
        switch (event) {
            case 0:
                MusicPreviewActivity.start(previewLauncher, context, track);
                break;
            case 1:
                AppCore.getInstance().tryShowOverlay(track);
                break;
            case 2:
                playAt(track.getId());
                break;
        }
    }

    private void onPreviewResult(ActivityResult result) {
        // A result of -1 is treated as "nothing chosen" and ignored.
        int mediaId = MusicPreviewActivity.getFileId(result);
        if (mediaId != -1) {
            playAt(mediaId);
        }
    }

    @Override
    public void onLoaded() {
        // This touches views and the adapter, so the loader's callback must arrive while the view
        // created in onCreateView is still alive.
        loadingView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListChanged() {
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_music_list, container, false);
        bindViews(view);
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before teardown stops download list changes from calling
        // notifyDataSetChanged on an adapter that is being stopped.
        DownloadManager2.getInstance().removeListChangeListener(this);
        super.onDestroyView();
        adapter.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The null check covers calls that arrive before onCreateView has built the adapter, such
        // as from FragmentViewPager on a page that was never shown.
        if (hidden && adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.pause();
    }
}
