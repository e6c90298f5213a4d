/*
 * Shows saved drafts once audio permissions are held; until then it shows a permission prompt
 * inflated from a stub. loadDrafts observes the DraftManager's draft LiveData for the view's
 * lifecycle, and each emission goes to bindDrafts. bindDrafts builds the adapter once, attaches it
 * on the first emission and refreshes it on later ones. When permissions are granted later, the
 * result handler loads drafts using the root view kept from onCreateView. Each row's more icon
 * opens a menu for rename, delete, edit and duplicate. Whenever the page becomes visible again, it
 * calls viewDraftList on the manager.
 */
package app.media.ui;

import android.content.Context;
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
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.supersound.MultiSelectDraftActivity;
import com.solvavan.supersound.TrackEditActivity;

import app.adapter.MaterialAdapter;
import app.dialog.RenameDialog;
import app.dialog.ResultCallback;
import app.draft.DraftItem;
import app.draft.DraftManager;
import app.media.MediaUtils;
import app.media.PermissionHelper;

import java.util.List;

import v89.solvavan.supersound.R;

public class DraftFragment extends BasePage {

    /**
     * Loading indicator, shown while drafts load and hidden once the adapter is bound.
     */
    private View loadingView;
    /**
     * Mirrors onHiddenChanged and starts false. refreshList only calls refresh while this is true.
     */
    private boolean visible;
    /**
     * Set by loadDrafts so the permission handler does not start a second observer.
     */
    private boolean loaded;
    private View permissionView;
    /**
     * Kept only while permissions are missing, so drafts can load into it later. It is cleared
     * once loading starts.
     */
    private View contentView;
    private PermissionHelper permissionHelper;
    /**
     * Null until the first draft emission reaches bindDrafts.
     */
    MaterialAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_myvideo, container, false);
        loadingView = contentView.findViewById(R.id.ll_loadding);
        permissionHelper = new PermissionHelper(getActivity());
        //如果拥有权限
        if (permissionHelper.hasAllPermissions(PermissionHelper.getAudioPermissions())) {
            // Permissions are already held, so drafts load straight away.
            loadDrafts(contentView);
        } else {
            // Hides the loader, keeps the root for later loading and shows the prompt, whose
            // button starts the permission request.
            loadingView.setVisibility(View.GONE);
            this.contentView = contentView;
            loaded = false;
            ViewStub stub = contentView.findViewById(R.id.permissionViewStub);
            permissionView = stub.inflate();
            permissionView.findViewById(R.id.tv_turn_it).setOnClickListener(this::onPermissionClick);
        }
        return contentView;
    }

    private void loadDrafts(View contentView) {
        loaded = true;
        loadingView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        Context context = recyclerView.getContext();
        DraftManager draftManager = DraftManager.Companion.getInstance(context.getApplicationContext());
        // Tying the observer to the view lifecycle stops emissions once the view is destroyed.
        draftManager.getDrafts().observe(
                getViewLifecycleOwner(), r -> bindDrafts(draftManager, recyclerView, r)
        );
    }

    private void onPermissionClick(View view) {
        requestPermissions();
    }

    private void requestPermissions() {
        // Request code 55. The result handler ignores the code and re-checks the permissions
        // themselves.
        permissionHelper.requestPermissions(PermissionHelper.getAudioPermissions(), 55);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper is null if the view was never created.
        if (permissionHelper == null) {
            return;
        }
        // Acts only when the prompt was shown. It checks the current permission state rather than
        // grantResults.
        if (permissionView != null) {
            if (permissionHelper.hasAllPermissions(PermissionHelper.getAudioPermissions())) {
                permissionView.setVisibility(View.GONE);
                if (!loaded) {
                    if (contentView != null) {
                        loadDrafts(contentView);
                        contentView = null;
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        visible = !hidden;
        if (adapter != null) {
            // Suspends the adapter while the page is hidden and resumes it when it is shown.
            adapter.setSuspended(hidden);
        }

        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        Context context = getContext();
        if (context != null) {
            DraftManager.Companion.getInstance(context.getApplicationContext())
                    .viewDraftList();
        }

    }

    /**
     * The emitted list r is not used here; the adapter is built around the manager instead.
     */
    private void bindDrafts(DraftManager draftManager, RecyclerView recyclerView, List<DraftItem> r) {
        if (adapter == null) {
            adapter = new MaterialAdapter(getActivity(), draftManager);
            loadingView.setVisibility(View.GONE);
            adapter.setEmptyText(R.string.draft_save_here);
            adapter.setEmptyAction(this::openTrackEdit);
            adapter.setOnItemClickListener(this::onDraftClick);
            // Clicks inside a row arrive with the clicked child view, which showItemMenu checks.
            adapter.setClickListener((vg, v, position) -> showItemMenu(draftManager, vg, v, position));
        }
        // The first emission attaches the adapter; later ones go through refreshList.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
            loadingView.setVisibility(View.GONE);
        } else {
            refreshList();
        }
    }

    private void showItemMenu(DraftManager draftManager, ViewGroup parent, View v, int position) {
        // Only the more icon opens the menu. A click on any other view opens the draft directly.
        if (v.getId() == R.id.ic_more) {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            Menu m = popupMenu.getMenu();
            // Item ids 1, 2, 3 and 5 are matched in onMenuItemSelected; the fourth argument sets
            // the display order.
            m.add(Menu.NONE, 1, 0, R.string.rename_title);
            m.add(Menu.NONE, 2, 1, R.string.delet);
            m.add(Menu.NONE, 3, 2, R.string.edit);
            m.add(Menu.NONE, 5, 3, R.string.duplicate);
            popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(draftManager, position, v, menuItem));
            popupMenu.show();
        } else {
            draftManager.openDraft(getActivity(), position);
        }
    }

    /**
     * Always returns true, marking the click handled, even for ids it does not match.
     */
    private boolean onMenuItemSelected(DraftManager draftManager, int position, View v, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            renameDraft(draftManager, position);
        } else if (itemId == 2) {
            new AlertDialog.Builder(v.getContext(), R.style.AppTheme_Dialog)
                    .setMessage(R.string.dialog_delete_file_text)
                    .setPositiveButton(R.string.sure, (dialogInterface, i) -> {
                        // The draft is deleted only after the user confirms.
                        draftManager.delete(position);
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (itemId == 3) {
            draftManager.openDraft(getActivity(), position);
        } else if (itemId == 5) {
            draftManager.copy(position);
        }
        return true;
    }

    private void renameDraft(DraftManager draftManager, int position) {
        final DraftItem draft = draftManager.getDraftAt(position);
        FragmentActivity context = getActivity();
        // Nothing happens if the activity is gone or no draft exists at that position.
        if (context != null && draft != null) {
            RenameDialog renameDialog = new RenameDialog(context, draft.getName());
            renameDialog.setCallback(new ResultCallback<String>() {

                @Override
                public void onResult(String s) {
                    draftManager.rename(s, draft);
                    // The success toast is shown right after the rename call, with no check of its
                    // outcome.
                    MediaUtils.showToastRes(R.string.dialog_rename_success);
                }

                @Override
                public void onCancel() {

                }
            });
            renameDialog.show();
        }
    }

    private void openTrackEdit() {
        // Action for the empty list: it opens the track editor with no input.
        TrackEditActivity.start(getActivity(), null);
    }

    private void onDraftClick(ViewGroup vg, View v, int position) {
        // A row click opens multi-select at that row.
        MultiSelectDraftActivity.start(getActivity(), position);
    }

    private void refreshList() {
        // Hides the loader even when there is no adapter yet.
        loadingView.setVisibility(View.GONE);
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (visible) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }
        // Skipped until the first emission has created the adapter.
        adapter.reloadAd();
    }

    @Override
    String getPageName() {
        return "DraftFragment";
    }
}
