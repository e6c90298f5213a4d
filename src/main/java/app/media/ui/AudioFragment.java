/*
 * Lists the user's audio files and runs per-item actions from a popup menu. onMoreClick stores the
 * tapped row in `position`, builds the popup and places it above or below the row's button.
 * itemClickListener then looks up the audio at that stored position and runs rename, share,
 * delete, edit, ringtone, copy, info or the more menu, and logs an event label. On Android R and
 * later, rename and delete first send a system consent request and park the audio in
 * `pendingItem`. onActivityResult finishes the action when request code 1101 or 1100 comes back
 * with RESULT_OK. Activity and permission results are also passed to the ringtone helper.
 */
package app.media.ui;

import android.app.Activity;
import android.app.Dialog;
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

import com.solvavan.supersound.App;
import com.solvavan.supersound.BaseActivity;
import com.solvavan.supersound.EditActivity;
import com.solvavan.supersound.MultiSelectMyAudioActivity;
import com.solvavan.supersound.MusicPlayActivity;
import com.solvavan.supersound.SendToFileActivity;

import app.ads2.SimpleAdSlot;
import app.adapter.MyAudioAdapter;
import app.audio2.EventReporter;
import app.audio2.MediaManager;
import app.dialog.ConvertTask;
import app.dialog.MediaInfoDialogs;
import app.dialog.MoreFunctionDialog;
import app.dialog.RenameDialog;
import app.dialog.ResultCallback;
import app.dialog.RingDialogHelper;
import app.media.FileUtils;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;
import app.model.AudioFile;

import v89.solvavan.supersound.R;

public class AudioFragment extends MediaListFragment implements MyAudioAdapter.AudioItemListener {

    /**
     * Row index from the last onMoreClick. itemClickListener reads it, so every popup action
     * targets the row whose button opened the popup.
     */
    private int position;
    private MoreFunctionDialog moreMenu;
    /**
     * The popup that is showing, if any. It is dismissed before a new one is built and whenever
     * one of its items is clicked.
     */
    private PopupWindow popupWindow;

    /**
     * Replaced on each ringtone action and kept so later activity and permission results can be
     * passed to the helper that started them.
     */
    private RingDialogHelper ringtoneHelper;

    /**
     * Ad slot preloaded when a delete starts. It is shown after the delete completes, either from
     * the confirm dialog or from onActivityResult.
     */
    private SimpleAdSlot pendingTask;
    /**
     * Audio waiting for the outcome of a system consent request. onActivityResult uses it and then
     * clears it, whatever the result code.
     */
    private AudioFile pendingItem;

    /**
     * The dialog is prefilled with the name without its extension. A confirmed name goes to
     * mediaManager.rename, whose two callbacks show a success or a failure toast.
     */
    private void showRenameDialog(Activity activity, final AudioFile audio) {
        RenameDialog renameDialog = new RenameDialog(activity, FileUtils.getFileNameWithoutExt(audio.getName()));
        renameDialog.setCallback(new ResultCallback<String>() {

            private static void showRenameSuccess() {
                MediaUtils.showToastRes(R.string.dialog_rename_success);
            }

            private static void showRenameFail() {
                MediaUtils.showToastRes(R.string.dialog_rename_fail);
            }

            @Override
            public void onResult(String s) {
                mediaManager.rename(audio, s, true,
                        () -> showRenameSuccess(),
                        () -> showRenameFail());
            }

            @Override
            public void onCancel() {
            }
        });
        renameDialog.show();
    }

    /**
     * One listener serves every popup item and branches on the clicked view's id.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first closes the popup even when the handler returns early below.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A null here means the list changed since the popup opened, so the adapter is redrawn
            // instead of acting on a stale row.
            final AudioFile audio = MediaManager.getInstance().getAudio(position);
            if (audio == null) {
                pageAdapter.notifyDataSetChanged();
                return;
            }
            String path = audio.getPath();
            // The copy and info branches leave this null, so logMyAudio receives null for them.
            String event = null;
            int id = v.getId();
            if (id == R.id.home_item_rename) {
                event = "重命名";
                // On R and later, requestWriteAndGetId starts a consent request with code 1101. A
                // return of -1 leaves pendingItem unset, so no rename dialog will follow.
                // Otherwise the returned id is stored on the audio before it is parked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    long id2 = MediaStoreUtils.requestWriteAndGetId(activity, path, 1101, true);
                    if (id2 != -1) {
                        audio.setId(id2);
                        pendingItem = audio;
                    }
                } else {
                    showRenameDialog(activity, audio);
                }
            } else if (id == R.id.home_item_share) {
                event = "分享页";
                new ConvertTask(activity, path, "audio/*").start();
            } else if (id == R.id.home_item_delet) {
                event = "删除";
                // Preloaded before the delete so the ad is ready to show once deletion succeeds.
                pendingTask = new SimpleAdSlot("ae_delete_file");
                pendingTask.preloadAd(getActivity());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Code 1100 matches the removal branch in onActivityResult. Only a true return
                    // parks the audio.
                    boolean ret = MediaStoreUtils.requestDeletePath(activity, path, 1100, true);
                    if (ret) {
                        pendingItem = audio;
                    }
                } else {
                    // Below R there is no consent request: a confirm dialog deletes the file
                    // directly and then shows the preloaded ad.
                    new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                            .setMessage(R.string.dialog_delete_file_text)
                            .setPositiveButton(R.string.sure, (dialogInterface, i) -> {
                                mediaManager.deleteItem(audio, true);
                                if (pendingTask != null) {
                                    pendingTask.show(getActivity(), null, null);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                }
            } else if (id == R.id.home_item_edit) {
                event = "音频编辑";
                EditActivity.start(getActivity(), path, path, 2);
            } else if (id == R.id.home_item_ring) {
                event = "设置铃声弹窗";
                ringtoneHelper =
                        new RingDialogHelper(273);
                ringtoneHelper.createDialog(getActivity(), path, audio.getName()).show();
            } else if (id == R.id.home_item_copy) {
                SendToFileActivity.start(getActivity(), path);
            } else if (id == R.id.home_item_more) {
                event = "更多";
                // The more-menu dialog is created lazily and reused on later taps.
                if (moreMenu == null) {
                    moreMenu = new MoreFunctionDialog(false);
                }
                // Nothing is shown when the host activity is not a BaseActivity.
                if (activity instanceof BaseActivity) {
                    moreMenu.showForItem((BaseActivity) activity, audio);
                }
            } else if (id == R.id.home_item_info) {
                Dialog dialog = MediaInfoDialogs.createMediaInfoDialog(activity, audio.getPath());
                // A null dialog is simply skipped.
                if (dialog != null) {
                    dialog.show();
                }
            }
            // Runs for every branch, including ones that have only started a consent request.
            EventReporter.getInstance().logMyAudio(event, path);
        }
    };

    /**
     * Rebuilds the popup on every tap, wiring all eight item views to itemClickListener. It then
     * measures the popup and compares its height with the space between the row's button and the
     * bottom of the screen to choose a position.
     */
    @Override
    public void onMoreClick(View v, int position) {
        AudioFragment.this.position = position;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_audio_more_pupop,
                null);
        View rename = view.findViewById(R.id.home_item_rename);
        rename.setVisibility(View.VISIBLE);
        rename.setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_share).setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_delet).setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_edit).setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_ring).setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_copy).setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_info).setOnClickListener(itemClickListener);
        view.findViewById(R.id.home_item_more).setOnClickListener(itemClickListener);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAttachedInDecor(true);
        }
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        // Receives the anchor's top-left corner on screen: index 0 is x, index 1 is y.
        int[] mTempScreenLocation = new int[2];
        v.getLocationOnScreen(mTempScreenLocation);
        int anchorHeight = v.getHeight();
        int anchorWidth = v.getWidth();
        int screenHeight = App.instance.screenHeight;
        int screenWidth = App.instance.screenWidth;
        // Measured without constraints to get its natural size before it is shown.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popHeight = view.getMeasuredHeight();
        int popWidth = view.getMeasuredWidth();
        // not enough room below the anchor: show the popup above it
        boolean burden = (screenHeight - mTempScreenLocation[1] - anchorHeight) < popHeight;
        // Example: screenHeight 2000, anchor y 1700, anchor height 100 leaves 200 px below; a 500
        // px popup does not fit, so it goes above.
        if (burden) {
            // Reuses popWidth as the x position. The expression reduces to anchorX + anchorWidth -
            // popWidth, which lines up the popup's right edge with the anchor's right edge. For
            // example, 900 + 100 - 400 = 600.
            popWidth = screenWidth - (screenWidth - mTempScreenLocation[0] - anchorWidth) - popWidth;
            // Reuses popHeight as the y position: the anchor's top minus the popup height, e.g.
            // 1700 - 500 = 1200. The dp offsets below then shift it slightly left and down.
            popHeight = mTempScreenLocation[1] - popHeight;
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP,
                    popWidth + MediaUtils.dpToPxInt(-7.5f), popHeight + MediaUtils.dpToPxInt(47.5f));
        } else {
            // When there is room, it drops down end-aligned and 16dp higher. Overlap-anchor, set
            // above, lets the popup cover the anchor.
            PopupWindowCompat.showAsDropDown(popupWindow, v, 0, MediaUtils.dpToPxInt(-16.0f), Gravity.TOP | Gravity.END);
        }
    }

    @Override
    boolean isAudio() {
        return true;
    }

    @Override
    void initRecycler(RecyclerView recyclerView, MediaManager mediaManager) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MyAudioAdapter adapter = new MyAudioAdapter(getActivity(), mediaManager);
        pageAdapter = adapter;
        recyclerView.setAdapter(adapter);
        pageAdapter.setSuspended(false);
        adapter.setListener(this);
        showContentIfReady();
    }

    @Override
    public void onItemClick(int position) {
        AudioFile audio = mediaManager.getAudio(position);
        if (audio == null) {
            return;
        }
        MusicPlayActivity.start(getActivity(), mediaManager.getAudios(), position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ringtoneHelper != null) {
            ringtoneHelper.onActivityResult(getActivity(), requestCode);
        }
        if (pendingItem != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1100) {
                    mediaManager.removeItem(pendingItem, true);
                    if (pendingTask != null) {
                        pendingTask.show(getActivity(), null, null);
                    }
                } else if (requestCode == 1101) {
                    showRenameDialog(getActivity(), pendingItem);
                }
            }
            pendingItem = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ringtoneHelper != null) {
            ringtoneHelper.onRequestPermissionsResult(getActivity(), requestCode);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        MultiSelectMyAudioActivity.start(getActivity(), position);
    }

    @Override
    String getPageName() {
        return "Studio-Audio";
    }
}
