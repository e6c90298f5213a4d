/*
 * Lists videos from the inherited mediaManager and handles their rename, share, delete and
 * extra-actions menu. setupAdapter builds the list adapter lazily: it needs both the recycler from
 * initRecycler and the page to be visible, and it builds only once. The adapter reports each menu
 * tap as a type code to showItemMenu, which runs the matching action. On Android 11 and above,
 * rename and delete first ask for system approval, keep the item in pendingItem and finish in
 * onActivityResult.
 */
package app.media.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdConfigManager;
import app.ads2.SimpleAdSlot;
import app.adapter.MyVideoAdapter;
import app.audio2.AudioOperationController;
import app.audio2.EventReporter;
import app.audio2.MediaManager;
import app.dialog.ConvertTask;
import app.dialog.MediaInfoDialogs;
import app.dialog.RenameDialog;
import app.dialog.ResultCallback;
import app.listener.ItemClickListener;
import app.media.FileUtils;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;
import app.model.AudioFile;

import com.solvavan.supersound.App;
import com.solvavan.supersound.BaseActivity;
import com.solvavan.supersound.SendToFileActivity;
import com.solvavan.supersound.VideoPlayActivity;

import v89.solvavan.supersound.R;

public class StudioVideoFragment extends MediaListFragment implements ItemClickListener {

    /**
     * Row index saved when the more popup opens and read by moreMenuListener.
     */
    private int position;
    /**
     * Item waiting for a system write or delete approval; cleared by the next onActivityResult
     * whatever its request code.
     */
    private AudioFile pendingItem;
    /**
     * Ad slot recreated on each delete action and shown once a delete completes.
     */
    private SimpleAdSlot statHelper;
    private PopupWindow popupWindow;
    /**
     * Starts true so no adapter is created until onHiddenChanged reports the page shown.
     */
    private boolean hidden = true;
    private RecyclerView recyclerView;

    @Override
    boolean isAudio() {
        return false;
    }

    @Override
    void initRecycler(RecyclerView recyclerView, MediaManager mediaManager) {
        this.recyclerView = recyclerView;
        setupAdapter();
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        VideoPlayActivity.start(getActivity(), mediaManager.getVideo(position), true);
    }

    /**
     * Code 1110 marks an approved delete, so the item is only removed from the manager; 1111 marks
     * approved write access, after which the rename dialog opens. Any other outcome just drops
     * pendingItem.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingItem != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1110) {
                    mediaManager.removeItem(pendingItem, false);
                    if (statHelper != null) {
                        statHelper.show(getActivity(), null, null);
                    }
                } else if (requestCode == 1111) {
                    renameItem(getActivity(), pendingItem);
                }
            }
            pendingItem = null;
        }
    }

    /**
     * Confirmation path below Android 11: the manager deletes the item, then the delete ad slot is
     * shown if one exists.
     */
    private void deleteItem(AudioFile item, DialogInterface dialog, int which) {
        mediaManager.deleteItem(item, false);
        if (statHelper != null) {
            statHelper.show(getActivity(), null, null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Each show retries setupAdapter, which builds the list the first time the page is
        // visible.
        setupAdapter();
    }

    private void showItemMenu(View anchorView, int position, int type) {
        FragmentActivity activity = getActivity();
        AudioFile item = mediaManager.getVideo(position);
        if (activity == null || item == null) {
            return;
        }

        // Type 0 renames, 1 shares, 2 deletes and 3 opens the more popup; any other value does
        // nothing.
        switch (type) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // -1 means write access could not be requested; otherwise the media id is
                    // stored on the item and the rename waits for result 1111.
                    long id = MediaStoreUtils.requestWriteAndGetId(activity, item.getPath(), 1111, false);
                    if (id != -1) {
                        item.setId(id);
                        pendingItem = item;
                    }
                } else {
                    renameItem(activity, item);
                }
                break;
            case 1:
                new ConvertTask(activity, item.getPath(), "video/*").start();
                EventReporter.getInstance().logMyVideoAction("分享页", item.getPath());
                break;
            case 2:
                statHelper = new SimpleAdSlot("ae_delete_file");
                statHelper.preloadAd(getActivity());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // pendingItem is kept only if the system delete request started; the event
                    // below is logged either way.
                    if (MediaStoreUtils.requestDeletePath(activity, item.getPath(), 1110, false)) {
                        pendingItem = item;
                    }
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.dialog_delete_file_text)
                            .setPositiveButton(R.string.sure, (dialog, which) -> deleteItem(item, dialog, which))
                            .setNegativeButton(R.string.cancel, null).show();
                }
                EventReporter.getInstance().logMyVideoAction("删除", item.getPath());
                break;
            case 3:
                // Saved so moreMenuListener acts on the same row after the popup closes.
                this.position = position;
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_video_more_pupop, null);
                contentView.findViewById(R.id.home_item_edit).setOnClickListener(moreMenuListener);
                contentView.findViewById(R.id.home_item_to_audio).setOnClickListener(moreMenuListener);
                contentView.findViewById(R.id.home_item_copy).setOnClickListener(moreMenuListener);
                contentView.findViewById(R.id.home_item_info).setOnClickListener(moreMenuListener);
                // The extra-app entry is wired only in release builds with rewards disabled; in
                // every other case it is hidden.
                if (!App.instance.isDebugBuild() && AdConfigManager.getInstance().isRewardDisabled()) {
                    contentView.findViewById(R.id.home_item_more)
                            .setOnClickListener(moreMenuListener);
                } else {
                    contentView.findViewById(R.id.home_item_more).setVisibility(View.GONE);
                }
                // WRAP_CONTENT in both directions, so the popup is sized by its measured content.
                popupWindow = new PopupWindow(contentView, -2, -2);

                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    popupWindow.setAttachedInDecor(true);
                }
                PopupWindowCompat.setOverlapAnchor(popupWindow, true);
                int[] lo = new int[2];

                int[] local = new int[2];
                anchorView.getLocationOnScreen(local);
                int anchorH = anchorView.getHeight();
                int anchorW = anchorView.getWidth();
                int H = App.instance.screenHeight;
                int W = App.instance.screenWidth;
                contentView.measure(0, 0);//一定要加上这句才能获得宽高
                int contentH = contentView.getMeasuredHeight();

                int contentW = contentView.getMeasuredWidth();

                // not enough room below the anchor: show the menu above it
                boolean lacknH = H - local[1] - anchorH < contentH;

                if (lacknH) {

                    // Equal to local[0] + anchorW - contentW, which right-aligns the popup with
                    // the anchor. Example: anchor at (900, 1800), 100 wide and 120 tall, screen
                    // height 2000, menu 400 by 500: only 80 px remain below, so lo becomes (600,
                    // 1300) before the dp offsets move it.
                    lo[0] = W - (W - local[0] - anchorW) - contentW;

                    lo[1] = local[1] - contentH;

                    popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, lo[0] + MediaUtils.dpToPxInt(-7.5f), lo[1] + MediaUtils.dpToPxInt(47.5f));


                } else {

                    // Otherwise the popup hangs from the anchor, aligned to its end edge and
                    // raised 16 dp so it overlaps.
                    PopupWindowCompat.showAsDropDown(popupWindow, anchorView, 0, MediaUtils.dpToPxInt(-16f), Gravity.END | Gravity.TOP);

                }
        }
    }

    private final View.OnClickListener moreMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            FragmentActivity activity = getActivity();
            // Every action stops unless the host is a BaseActivity, the type
            // AudioOperationController takes.
            if (!(activity instanceof BaseActivity)) return;
            BaseActivity baseActivity = (BaseActivity) activity;
            AudioFile item = mediaManager.getVideo(position);
            // A missing item means the list changed while the popup was open, so the adapter is
            // refreshed instead.
            if (item == null) {
                pageAdapter.notifyDataSetChanged();
                return;
            }
            String musicPath = item.getPath();

            int i = v.getId();
            if (i == R.id.home_item_more) {
                MediaUtils.launchOrInstallApp(activity, "superstudio.solvavan.com.superstudio", "more_menu");
            } else if (i == R.id.home_item_edit) {
                (new AudioOperationController(baseActivity, 15, false)).startWithItem(item);
            } else if (i == R.id.home_item_to_audio) {
                (new AudioOperationController(baseActivity, 14, false)).startWithItem(item);
            } else if (i == R.id.home_item_copy) {
                SendToFileActivity.start(getActivity(), musicPath);
            } else if (i == R.id.home_item_info) {
                Dialog dialog = MediaInfoDialogs.createMediaInfoDialog(activity, musicPath);
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    };

    /**
     * The dialog starts with the name minus its extension; the rename event is logged when the
     * dialog opens, not when a name is confirmed.
     */
    private void renameItem(Activity context, AudioFile item) {
        RenameDialog dialog = new RenameDialog(context, FileUtils.getFileNameWithoutExt(item.getName()));
        dialog.setCallback(new ResultCallback<String>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(String name) {
                // The manager reports the outcome through the two callbacks, each showing its own
                // toast.
                mediaManager.rename(item, name, false, () -> {
                    MediaUtils.showToastRes(R.string.dialog_rename_success);
                }, () -> {
                    MediaUtils.showToastRes(R.string.dialog_rename_fail);
                });
            }
        });
        dialog.show();
        EventReporter.getInstance().logMyVideoAction("重命名", item.getPath());
    }

    /**
     * The three guards make this build only once: while shown, after initRecycler, and while the
     * recycler still has no adapter.
     */
    private void setupAdapter() {
        if (hidden) return;
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() != null) return;

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MyVideoAdapter adapter = new MyVideoAdapter(getActivity(), mediaManager);
        // Also stored in the inherited pageAdapter, which moreMenuListener refreshes.
        pageAdapter = adapter;
        // Always false here because of the hidden guard above.
        adapter.setSuspended(hidden);
        recyclerView.setAdapter(adapter);

        showContentIfReady();
        pageAdapter.setClickListener(this);
        // Forwards each row's anchor view, position and menu type to showItemMenu.
        adapter.setListener((v, s, t) -> showItemMenu(v, s, t));
    }

    @Override
    String getPageName() {
        return "Studio-Video";
    }
}
