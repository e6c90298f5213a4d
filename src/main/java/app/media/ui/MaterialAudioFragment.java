/*
 * Shows the device audio list held by the shared AudioLibrary, with a folder picker, a per-row
 * popup menu and a permission gate. When audio permissions are missing, onCreateView shows a
 * permission stub and keeps the inflated root in pendingView, and onRequestPermissionsResult later
 * runs initViews on it once. initViews loads the library, builds the adapter and registers this
 * page as a change listener, after which onChanged refreshes the loading state, folder name and
 * rows. Menu actions read the row by the index saved in position, and deletes through the system
 * request wait for onActivityResult with pendingDeletePath set.
 */
package app.media.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ads2.SimpleAdSlot;
import app.adapter.AudioListAdapter;
import app.adapter.MyAudioAdapter;
import app.audio2.AudioLibrary;
import app.audio2.EventReporter;
import app.audio2.GuideHelper;
import app.dialog.ConvertTask;
import app.dialog.MediaGroupDialog;
import app.dialog.MediaInfoDialogs;
import app.dialog.MoreFunctionDialog;
import app.dialog.RingDialogHelper;
import app.listener.ItemClickListener;
import app.media.FileUtils;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;
import app.media.PermissionHelper;
import app.model.AudioFile;
import app.decoration.BottomSpaceDecoration;

import com.welnedor.mediation.sdk.distribution.AdLog;
import com.solvavan.supersound.App;
import com.solvavan.supersound.BaseActivity;
import com.solvavan.supersound.EditActivity;
import com.solvavan.supersound.MultiSelectLocalAudioActivity;
import com.solvavan.supersound.SendToFileActivity;
import com.solvavan.supersound.VideoPlayActivity;
import com.solvavan.supersound.view.WrapContentLinearLayoutManager;

import java.io.File;

import v89.solvavan.supersound.R;

public class MaterialAudioFragment extends BasePage implements ItemClickListener,
        AudioLibrary.ChangeListener, View.OnClickListener, MyAudioAdapter.AudioItemListener {


    /**
     * Set only by onHiddenChanged; it starts false, so the adapter is created suspended until the
     * host reports the page shown.
     */
    private boolean visible;
    /**
     * Becomes true when a guide is scheduled and is reset by shouldShowGuide when the guide cannot
     * show, which allows a later retry.
     */
    private boolean guideShown;
    private View loadingView;
    private View groupLayout;
    private TextView groupNameView;
    private RecyclerView recyclerView;
    private AudioListAdapter adapter;

    private RingDialogHelper ringDialogHelper;

    private PopupWindow popupWindow;
    /**
     * Index of the row whose menu was opened last; menuClickListener reads it after the popup has
     * closed.
     */
    private int position;
    private MoreFunctionDialog moreMenu;

    private View permissionView;
    private PermissionHelper permissionHelper;
    /**
     * Root view kept while permissions are missing, so initViews can run on it after a grant; set
     * to null once used.
     */
    private View pendingView;
    private boolean permissionPending;

    /**
     * Ad slot created and preloaded on each delete action and shown only after a deletion has
     * succeeded.
     */
    private SimpleAdSlot deleteStat;

    /**
     * Set only when the system delete request with code 211 was started; onActivityResult clears
     * it.
     */
    private String pendingDeletePath;


    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemLongClick(int position) {
        MultiSelectLocalAudioActivity.start(getActivity(), position);
    }


    /**
     * Saves position before building the popup so the click listener later acts on the same row; a
     * popup still showing is closed first.
     */
    @Override
    public void onMoreClick(View anchorView, int position) {
        this.position = position;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_audio_more_pupop, null);
        contentView.findViewById(R.id.home_item_share).setOnClickListener(menuClickListener);
        contentView.findViewById(R.id.home_item_delet).setOnClickListener(menuClickListener);
        contentView.findViewById(R.id.home_item_edit).setOnClickListener(menuClickListener);
        contentView.findViewById(R.id.home_item_ring).setOnClickListener(menuClickListener);
        contentView.findViewById(R.id.home_item_copy).setOnClickListener(menuClickListener);
        contentView.findViewById(R.id.home_item_more).setOnClickListener(menuClickListener);
        contentView.findViewById(R.id.home_item_info).setOnClickListener(menuClickListener);

        // -2 is WRAP_CONTENT for both sizes, so the popup takes its measured content size.
        popupWindow = new PopupWindow(contentView, -2, -2);

        // A background together with outside-touchable and focusable lets a tap outside or the
        // back key dismiss the popup.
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
        boolean lacknH =
                H - local[1] - anchorH < contentH;

        if (lacknH) {

            // The expression reduces to local[0] + anchorW - contentW, which right-aligns the
            // popup with the anchor. Example: screen height 2000 and an anchor at y 1800 with
            // height 120 leave 80 px below, less than a 500 px menu, so it goes above; with anchor
            // x 900, width 100 and menu width 400, lo is (600, 1300) before the dp offsets.
            lo[0] = W - (W - local[0] - anchorW) - contentW;

            lo[1] = local[1] - contentH;

            popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, lo[0] + MediaUtils.dpToPxInt(-7.5f), lo[1] + MediaUtils.dpToPxInt(47.5f));


        } else {

            // With enough room below, the popup drops from the anchor aligned to its end edge and
            // raised 16 dp so it overlaps the anchor.
            PopupWindowCompat.showAsDropDown(popupWindow, anchorView, 0, MediaUtils.dpToPxInt(-16f), Gravity.END | Gravity.TOP);

        }
    }

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // The row is looked up again at click time, so if the visible list no longer has that
            // index the action is dropped.
            AudioFile item = AudioLibrary.getInstance().getVisibleSong(position);
            if (item == null) return;
            String musicPath = item.getPath();
            String msg = null;
            int i = v.getId();
            if (i == R.id.home_item_share) {
                new ConvertTask(activity, musicPath, "audio/*").start();
                msg = "分享页";
            } else if (i == R.id.home_item_delet) {
                // A new slot replaces any earlier one, so only the latest delete can show its ad.
                deleteStat = new SimpleAdSlot("ae_delete_file");
                deleteStat.preloadAd(getActivity());
                // On Android 11 and above, rows with a media store id go through the system delete
                // request and the library is updated in onActivityResult; an id of 0 falls back to
                // the confirmation dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && item.getId() != 0) {
                    if (MediaStoreUtils.requestDeleteMedia(activity, item.getId(), 211)) {
                        pendingDeletePath = musicPath;
                    }
                } else {
                    new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                            .setMessage(R.string.dialog_delete_file_text)
                            .setPositiveButton(R.string.sure, (dialog, which) -> {
                                File aimFile = new File(musicPath);
                                // The library entry is removed only when the file was actually
                                // deleted; a failed delete leaves the list untouched.
                                if (FileUtils.delete(aimFile)) {
                                    AudioLibrary.getInstance().deleteFile(aimFile);
                                    if (deleteStat != null) {
                                        deleteStat.show(getActivity(), null, null);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                }
                msg = "删除";
            } else if (i == R.id.home_item_edit) {
                EditActivity.start(getActivity(), musicPath, musicPath, 2);
                msg = "音频编辑";
            } else if (i == R.id.home_item_ring) {
                ringDialogHelper = new RingDialogHelper(289);
                ringDialogHelper.createDialog(getActivity(), musicPath, item.getName()).show();
                msg = "设置铃声弹窗";
            } else if (i == R.id.home_item_copy) {
                // Copy sets no msg, so the event below is logged with a null label.
                SendToFileActivity.start(getActivity(), musicPath);
            } else if (i == R.id.home_item_more) {
                if (moreMenu == null) moreMenu = new MoreFunctionDialog(false);
                if (activity instanceof BaseActivity) {
                    moreMenu.showForItem((BaseActivity) activity, item);
                }
                msg = "更多";
            } else if (i == R.id.home_item_info) {
                Dialog dialog = MediaInfoDialogs.createMediaInfoDialog(activity, musicPath);
                if (dialog != null) {
                    dialog.show();
                }
                msg = "文件信息";
            }
            EventReporter.getInstance().logHomeAudio(msg, musicPath, null);
        }
    };

    /**
     * Ignores notifications until the library has loaded; while a scan runs, the spinner shows and
     * the folder picker stays unclickable.
     */
    @Override
    public void onChanged() {
        AudioLibrary library = AudioLibrary.getInstance();
        if (!library.isLoaded()) {
            return;
        }
        if (library.isScanning()) {
            loadingView.setVisibility(View.VISIBLE);
            groupLayout.setClickable(false);
        } else {
            loadingView.setVisibility(View.GONE);
            groupLayout.setClickable(true);
        }

        groupNameView.setText(library.getCurrentFolderName());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by the song list and the folder dialog's list, told apart by the parent's id. A song
     * opens the player only while the activity is alive, and a folder row stops list scrolling
     * before its index goes to sortAndNotify.
     */
    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        AudioLibrary library = AudioLibrary.getInstance();
        int id = parent.getId();
        if (id == R.id.recyclerView) {
            AudioFile item = library.getVisibleSong(position);
            Activity context = getActivity();
            if (context == null || context.isFinishing() || context.isDestroyed()) return;
            if (item != null) VideoPlayActivity.start(context, item, false);
        } else if (id == R.id.groupRecyclerView) {
            adapter.stopScrolling();
            library.sortAndNotify(position);

        }
    }

    /**
     * Only the folder header registers this listener, so any click opens the folder dialog, with
     * this page receiving its item clicks.
     */
    @Override
    public void onClick(View v) {
        MediaGroupDialog dialog = new MediaGroupDialog(getActivity(), AudioLibrary.getInstance().getFolders(),
                this);
        dialog.show();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_in_media_store,
                container, false);
        permissionHelper = new PermissionHelper(getActivity());
        // Without audio permissions the list is not built; the stub's button requests them and the
        // grant path finishes setup.
        if (permissionHelper.hasAllPermissions(PermissionHelper.getAudioPermissions())) {
            initViews(view);
        } else {
            pendingView = view;
            permissionPending = false;
            permissionView = ((ViewStub) view.findViewById(R.id.permissionViewStub)).inflate();
            permissionView.findViewById(R.id.tv_turn_it).setOnClickListener(this::onPermissionClick);
        }

        return view;
    }

    private void initViews(View view) {
        AudioLibrary library = AudioLibrary.getInstance();
        library.reload();

        loadingView = view.findViewById(R.id.ll_loadding);
        groupNameView = view.findViewById(R.id.tv_group_name);
        groupLayout = view.findViewById(R.id.ll_group);
        groupLayout.setOnClickListener(this);
        // The picker stays unclickable until the library reports loaded, either just below or
        // later in onChanged.
        groupLayout.setClickable(false);

        recyclerView = view.findViewById(R.id.recyclerView);

        library.showAllSongs();
        library.clearSelected();
        adapter = new AudioListAdapter(getActivity(), library, "ae_material");
        adapter.setSuspended(!visible);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager
                (view.getContext()));
        recyclerView.addItemDecoration(new BottomSpaceDecoration(0, 0, MediaUtils.dpToPxInt(56f)));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        adapter.setListener(this);
        adapter.setClickListener(this);
        library.addChangeListener(this);

        // If loading already finished before this page registered, the loaded state is applied
        // directly instead of waiting for onChanged.
        if (library.isLoaded()) {
            loadingView.setVisibility(View.GONE);
            groupLayout.setClickable(true);
        }
        groupNameView.setText(library.getCurrentFolderName());


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (ringDialogHelper != null) {
            ringDialogHelper.onActivityResult(getActivity(), requestCode);
        }
        // Only request code 211 with a saved path is handled; the path is cleared whether or not
        // the user approved, and the file leaves the library only on RESULT_OK.
        if (pendingDeletePath != null && requestCode == 211) {
            if (resultCode == Activity.RESULT_OK) {
                File aimFile = new File(pendingDeletePath);
                AudioLibrary.getInstance().deleteFile(aimFile);
                if (deleteStat != null) {
                    deleteStat.show(getActivity(), null, null);
                }
            }
            pendingDeletePath = null;
        }
    }

    private void onPermissionClick(View view) {
        requestPermissions();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        visible = !hidden;
        // Schedules the guide one second after the first time the page becomes visible.
        if (visible && !guideShown) {
            guideShown = true;
            new Handler().postDelayed(this::showGuide, 1000);
        }
        if (adapter != null) {
            // The adapter is suspended while hidden; on each show the library is reset to all
            // songs, so a folder choice does not carry across hide and show.
            adapter.setSuspended(hidden);
            if (visible) {
                AudioLibrary.getInstance().showAllSongs();
            }
        }
    }

    private void showGuide() {
        FragmentActivity activity = getActivity();
        // The conditions are checked now and handed on through setCondition, since the page may be
        // hidden during the one-second delay.
        if (activity == null || !shouldShowGuide()) return;

        new GuideHelper(activity)
                .setCondition(this::shouldShowGuide)
                .addItem("multi_select_material",
                        R.id.ll_item, R.string.guide_tip_select_material, 1).showForView(recyclerView);
    }

    /**
     * True only while the page is visible and either a debug build or a loaded ad placement for
     * this list; any false result also clears guideShown so the next show retries.
     */
    private boolean shouldShowGuide() {
        if (getActivity() == null) return false;
        if (visible) {
            if (App.instance.isDebugBuild() || AdLog.isPlacementLoaded("ae_material")) {
                return true;
            }
        }
        guideShown = false;
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the shared library first, so this page no longer receives library
        // changes once destruction begins.
        AudioLibrary.getInstance().removeChangeListener(this);
        super.onDestroy();
        if (adapter != null) {
            adapter.closeAd();
        }
    }

    /**
     * Forwards to the ring helper first; then, if the stub is showing and every audio permission
     * is now granted, hides it and builds the list on the saved root, after which pendingView is
     * null so this cannot repeat.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ringDialogHelper != null) {
            ringDialogHelper.onRequestPermissionsResult(getActivity(), requestCode);
        }
        if (permissionHelper == null) return;
        if (permissionView != null) {
            if (permissionHelper.hasAllPermissions(PermissionHelper.getAudioPermissions())) {
                permissionView.setVisibility(View.GONE);
                if (!permissionPending && pendingView != null) {
                    initViews(pendingView);
                    pendingView = null;
                }
            }
        }

    }

    private void requestPermissions() {
        // Request code 55 is not checked on return; onRequestPermissionsResult rechecks the
        // permissions directly.
        permissionHelper.requestPermissions(PermissionHelper.getAudioPermissions(), 55);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the ad reload while the list has not been built, such as before permission is
        // granted.
        if (adapter == null) return;
        adapter.reloadAd();
    }

    @Override
    String getPageName() {
        return "Material-Local";
    }
}
