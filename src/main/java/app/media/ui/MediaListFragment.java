/*
 * Shared list page for either audio or video media, chosen by isAudio. onCreateView builds the
 * list at once when the needed permissions are held. Otherwise it inflates a permission prompt and
 * defers building the list until onRequestPermissionsResult finds them granted. Building the list
 * registers this fragment as a refresh listener on the MediaManager singleton and starts a scan.
 * Each refresh hides the loading view, redraws the adapter and enables the selection menu items
 * only while something is selected. Selection runs inside a support ActionMode whose menu shares
 * or deletes the selected files.
 */
package app.media.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.supersound.HomeActivity;

import app.adapter.AdAdapter;
import app.audio2.MediaManager;
import app.dialog.ConvertTask;
import app.media.PermissionHelper;

import v89.solvavan.supersound.R;

public abstract class MediaListFragment extends BasePage implements MediaManager.RefreshListener, ActionMode.Callback {
    /**
     * contentView holds the inflated layout only while the list is waiting for permission.
     */
    private View permissionView, loadingView, contentView;
    /**
     * mediaManager stays null until initList runs. pageAdapter is never assigned in this class, so
     * every use of it is null-checked.
     */
    MediaManager mediaManager;
    AdAdapter pageAdapter;
    private ActionMode actionMode;
    private Menu menu;
    private PermissionHelper permissionHelper;
    /**
     * permissionGranted records whether initList has run.
     */
    private boolean permissionGranted;

    /**
     * mediaManager is dereferenced unchecked, so this requires initList to have run first. Nothing
     * changes until the scan for this media type has finished.
     */
    protected void showContentIfReady() {
        if (mediaManager.isScanned(isAudio())) {
            loadingView.setVisibility(View.GONE);
            if (pageAdapter != null) {
                pageAdapter.setEmptyAction(this::openHome);
            }
        }
    }

    abstract boolean isAudio();

    abstract void initRecycler(RecyclerView rv, MediaManager mediaManager);

    @Override
    public void refresh() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (pageAdapter == null)
            return;
        pageAdapter.notifyDataSetChanged();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                // Every item follows the selection count: with 0 selected all are disabled, with 2
                // selected all are enabled.
                menu.getItem(i).setEnabled(mediaManager.getSelectedCount() > 0);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.select);
        // The menu is kept so that refresh can toggle its items; onDestroyActionMode drops it.
        this.menu = menu;
        mode.getMenuInflater().inflate(R.menu.my_media_share, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        int id = item.getItemId();
        final boolean audio = isAudio();
        if (id == v89.solvavan.supersound.R.id.action_share) {
            // The selected paths are handed to ConvertTask with a wildcard MIME type that matches
            // the page's media type.
            new ConvertTask(getActivity(), mediaManager.getSelectedPaths(), audio ? "audio/*" : "video/*").start();
        } else if (id == R.id.action_delet) {
            // Deletion waits for the user to confirm in a dialog; the negative button just closes
            // it.
            new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                    .setMessage(R.string.dialog_delete_file_text)
                    .setPositiveButton(R.string.sure, (dialog, which) -> onDeleteConfirmed(audio, dialog, which))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        // The click is reported as handled even when the id matches neither item.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_myvideo, container, false);
        loadingView = baseView.findViewById(R.id.ll_loadding);
        permissionHelper = new PermissionHelper(getActivity());
        // This branch decides whether the list is built now or deferred behind the permission
        // prompt.
        if (permissionHelper.hasAllPermissions(getPermissions())) {
            initList(baseView);
        } else {
            loadingView.setVisibility(View.GONE);
            // The layout is kept so initList can build the list inside it after permission
            // arrives.
            contentView = baseView;
            permissionGranted = false;
            // A ViewStub can be inflated only once, and this happens only on the no-permission
            // path.
            permissionView = ((ViewStub) baseView.findViewById(R.id.permissionViewStub)).inflate();
            permissionView.findViewById(R.id.tv_turn_it).setOnClickListener(this::onPermissionClick);
        }
        return baseView;
    }

    private void initList(View baseView) {
        permissionGranted = true;
        loadingView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = baseView.findViewById(R.id.recyclerView);
        mediaManager = MediaManager.getInstance();
        initRecycler(recyclerView, mediaManager);
        // The listener is registered before the scan starts, so a refresh caused by the scan
        // reaches this page.
        mediaManager.addRefreshListener(this);
        if (isAudio()) mediaManager.scanAudio();
        else mediaManager.scanVideo();
    }

    @Override
    public void onDestroy() {
        // mediaManager is still null if permission was never granted.
        if (mediaManager != null)
            mediaManager.removeRefreshListener(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the page ends any selection in progress; the adapter is suspended while hidden
        // and resumed when shown.
        if (hidden && actionMode != null) {
            actionMode.finish();
        }
        if (pageAdapter != null) {
            pageAdapter.setSuspended(hidden);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select) {
            startActionMode();
        } else if (id == R.id.action_select_all) {
            // Select-all first calls the manager's index method for this media type, then enters
            // action mode like plain select.
            if (isAudio()) {
                mediaManager.indexAudios();
            } else {
                mediaManager.indexVideos();
            }
            startActionMode();
        }
        return true;
    }

    private void startActionMode() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The cast requires the host to be an AppCompatActivity.
        actionMode = ((AppCompatActivity) activity).startSupportActionMode(this);
        mediaManager.setReady();
    }

    private void onDeleteConfirmed(boolean audio, DialogInterface dialog, int which) {
        mediaManager.deleteAll(audio);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the mode and menu stops refresh from touching a finished menu; the manager's
        // selection is cleared too.
        actionMode = null;
        menu = null;
        if (mediaManager != null)
            mediaManager.clearSelection();
    }

    private void openHome() {
        FragmentActivity activity = getActivity();
        // In any other host the empty-list action does nothing.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).switchTab(0, -1);
        }
    }

    private void onPermissionClick(View v) {
        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionHelper is null until onCreateView has run.
        if (permissionHelper == null) {
            return;
        }
        if (permissionView != null && permissionHelper.hasAllPermissions(getPermissions())) {
            permissionView.setVisibility(View.GONE);
            // The permissionGranted check and clearing contentView ensure initList runs at most
            // once on this path.
            if (!permissionGranted && contentView != null) {
                initList(contentView);
                contentView = null;
            }
        }
    }

    private void requestPermissions() {
        // Audio and video pages use different request codes.
        permissionHelper.requestPermissions(getPermissions(), isAudio() ? 55 : 56);
    }

    private String[] getPermissions() {
        return isAudio() ? PermissionHelper.getAudioPermissions() : PermissionHelper.getVideoPermissions();
    }

    @Override
    public void onResume() {
        // super keeps BasePage's visit tracking; the ad reload only happens once an adapter
        // exists.
        super.onResume();
        if (pageAdapter == null) {
            return;
        }
        pageAdapter.reloadAd();
    }
}
