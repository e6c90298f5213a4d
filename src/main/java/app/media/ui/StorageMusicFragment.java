/*
 * Lets the user browse device storage for audio or video files and hands the chosen one to
 * AudioOperationController. The first screen is a source list: an internal-storage entry that
 * opens the system document picker, followed by the known apps that are installed, each mapped to
 * a folder. Tapping a folder shows a progress dialog and lists it on a worker thread, which posts
 * results back through mainHandler. The history stack records each opened folder, so ".." and Back
 * return to the previously opened one, and an empty stack means the source list is showing. A
 * volatile cancelled flag lets the dialog's Cancel button cut a listing short.
 */
package app.media.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import app.adapter.FileAdapter;
import app.adapter.ItemClickListener;
import app.adapter.ItemLongClickListener;

import v89.solvavan.supersound.R;

import app.audio2.AudioOperationController;

import app.decoration.SpaceItemDecoration;

import app.model.FileEntry;

public class StorageMusicFragment extends BasePage implements ItemClickListener<FileEntry>,
        ItemLongClickListener<FileEntry> {

    // Known apps and the folders where they keep received or downloaded media
    private static final FileEntry[] messengerApps = {
            new FileEntry("WhatsApp", "com.whatsapp", null)
                    .addPathForType("audio", "/storage/emulated/0/Music/Whatsapp/")
                    .addPathForType("video", "/storage/emulated/0/Movies/Whatsapp/"),
            new FileEntry("WhatsApp Business", "com.whatsapp.w4b", "/storage/emulated/0/WhatsApp Business/Media/WhatsApp Business Audio"),
            new FileEntry("微信", "com.tencent.mm", "/storage/emulated/0/Download/WeiXin/"),
            new FileEntry("QQ", "com.tencent.mobileqq", "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/"),
            new FileEntry("QQ极速版", "com.tencent.qqlite", "/storage/emulated/0/tencent/QQfile_recv/"),
            new FileEntry("QQ HD", "com.tencent.minihd.qq", "/storage/emulated/0/Android/data/com.tencent.minihd/Tencent/QQfile_recv/"),
            new FileEntry("Telegram", "org.telegram.messenger", "/storage/emulated/0/Music/"),
            new FileEntry("Line", "jp.naver.line.android", "/storage/emulated/0/Android/data/jp.naver.line.android/storage/mo/"),
            new FileEntry("KakaoTalk", "com.kakao.talk", "/storage/emulated/0/Android/data/com.kakao.talk/cache"),
            new FileEntry("Viber Messenger", "com.viber.voip", "/storage/emulated/0/download/"),
            new FileEntry("discord", "com.discord", "/storage/emulated/0/Download/"),
            new FileEntry("Zalo", "com.zing.zalo", "/storage/emulated/0/Download/Zalo/"),

            new FileEntry("QQ音乐", "com.tencent.qqmusic", "/storage/emulated/0/qqmusic/song"),
            new FileEntry("酷狗音乐", "com.kugou.android", "/storage/emulated/0/kgmusic/"),
            new FileEntry("酷我音乐", "cn.kuwo.player", "/storage/emulated/0/KuwoMusic/music/"),
            new FileEntry("网易云音乐", "com.netease.cloudmusic", "/storage/emulated/0/netease/cloudmusic/Music"),
            new FileEntry("虾米音乐", "fm.xiami.main", "/storage/emulated/0/xiami/audios"),

            new FileEntry("TIM", "com.tencent.tim", "/storage/emulated/0/Android/data/com.tencent.tim/Tencent/QQfile_recv/"),
            new FileEntry("企业微信", "com.tencent.wework", "/storage/emulated/0/Android/data/com.tencent.wework/files/filecache/"),
            new FileEntry("钉钉", "com.alibaba.android.rimet", "/storage/emulated/0/DingTalk/"),
            new FileEntry("飞书", "com.ss.android.lark", "/storage/emulated/0/Lark/download/"),
            new FileEntry("百度网盘", "com.baidu.netdisk", "/storage/emulated/0/BaiduNetdisk/"),
            new FileEntry("百度网盘联运版", "com.baidu.netdisk.xiaomi.appunion", "/storage/emulated/0/BaiduNetdisk/"),
            new FileEntry("腾讯微云", "com.qq.qcloud", "/storage/emulated/0/微云保存的文件/"),
            new FileEntry("Dropbox", "com.dropbox.android", "/storage/emulated/0/Download/"),
            new FileEntry("Google Drive", "com.google.android.apps.docs", "/storage/emulated/0/Download/"),
            new FileEntry("Microsoft OneDrive", "com.microsoft.skydrive", "/storage/emulated/0/Download/"),
    };
    /**
     * Prefixed to the directory label; the source list shows it alone.
     */
    private static final String SEPARATOR = File.separator;
    /**
     * Folder entries opened from the list, pushed on the worker thread. The top is the folder on
     * screen and an empty stack means the source list is showing; it is popped both from worker
     * threads and from onBackPressed.
     */
    private final Stack<FileEntry> history = new Stack<>();
    /**
     * Sorts each listing with folders first, then by name.
     */
    private final Comparator<File> fileComparator = (file1, file2) ->
            compareFiles(file1, file2);
    /**
     * Passed to listFiles in loadDirectory; onCreate picks one of the two.
     */
    private final FileFilter audioFilter = file -> isAudioFile(file);
    private final FileFilter videoFilter = file -> isVideoFile(file);
    private FileAdapter adapter;
    private TextView currentDirView;
    private AlertDialog progressDialog;
    /**
     * Written by the Cancel button on the main thread and read in loadDirectory's loop on a worker
     * thread, hence volatile; showProgressDialog clears it.
     */
    private volatile boolean cancelled;
    /**
     * From arguments; when true a long press inside a folder can switch on selection mode.
     */
    private boolean longPressToSelect;
    private boolean isAudio;
    private boolean selectionMode;
    /**
     * Starts as the audio filter and is replaced in onCreate by the one matching isAudio.
     */
    private FileFilter filter = audioFilter;
    /**
     * Posts list updates and file opening from worker threads onto the main thread, where views
     * and dialogs must be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to AudioOperationController when a file is opened; it is 1 when the argument key is
     * missing.
     */
    private int type;

    private void markCancelled() {
        cancelled = true;
    }

    /**
     * Packs the options into arguments under the keys onCreate reads, so they survive the system
     * recreating the fragment.
     */
    public static StorageMusicFragment newInstance(int type, boolean isAudio, boolean selectionMode,
                                                   boolean longPressToSelect) {
        StorageMusicFragment fragment = new StorageMusicFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("is_audio", isAudio);
        args.putBoolean("selection_mode", selectionMode);
        args.putBoolean("long_press_to_selection", longPressToSelect);
        fragment.setArguments(args);
        return fragment;
    }

    private void dismissProgress() {
        dismissDialog(progressDialog);
    }

    /**
     * Builds the first screen. The root entry is inserted at index 0 after the loop, so it always
     * comes first; entries with a blank package are always listed, the rest only when
     * getPackageInfo finds the package, and a NameNotFoundException silently drops it. For
     * example, if only two known packages are installed, the list holds three entries.
     */
    private List<FileEntry> buildSourceList(Context context) {
        ArrayList<FileEntry> entries = new ArrayList<>();
        // "root_holder" is a placeholder path that opens the system picker instead of a folder
        FileEntry root = new FileEntry(context.getString(R.string.internal_storage), null, "root_holder",
                isAudio ? "audio" : "video");
        for (FileEntry entry : messengerApps) {
            // Mutates the shared static entry so its type follows this fragment's audio or video
            // mode.
            entry.setType(isAudio ? "audio" : "video");
            try {
                String pkg = entry.getPackageName();
                if (pkg == null || pkg.trim().isEmpty()) {
                    entries.add(entry);
                    continue;
                }
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                if (info != null) {
                    entries.add(entry);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // app not installed
            }
        }
        entries.add(0, root);
        return entries;
    }

    /**
     * Loads each listed app's icon from its package; the root entry has no package and gets no
     * icon, and a package missing by now is skipped.
     */
    private void loadAppIcons(Context context, List<FileEntry> list) {
        for (FileEntry entry : list) {
            String pkg = entry.getPackageName();
            if (pkg == null || pkg.trim().isEmpty()) {
                continue;
            }
            try {
                PackageManager packageManager = context.getPackageManager();
                entry.setIcon(packageManager.getApplicationInfo(pkg, 0).loadIcon(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                // app not installed
            }
        }
    }

    /**
     * Directories sort before files; within each group names compare with String.compareTo, which
     * is case-sensitive, so "Zeta" sorts before "alpha".
     */
    private static int compareFiles(File file1, File file2) {
        if (file1.isDirectory() && !file2.isDirectory())
            return -1;
        if (!file1.isDirectory() && file2.isDirectory())
            return 1;
        return file1.getName().compareTo(file2.getName());
    }

    /**
     * Directories pass regardless of what they contain so they can be entered; hidden entries
     * never pass, whether file or folder.
     */
    private static boolean isAudioFile(File file) {
        return (file.isDirectory() || MediaUtils.isAudioFile(file))
                && !file.isHidden();
    }

    private static boolean isVideoFile(File file) {
        return (file.isDirectory() || MediaUtils.isVideoFile(file))
                && !file.isHidden();
    }

    /**
     * Finds the row through indexOf on the adapter's current items and redraws only that row.
     */
    private void refreshItem(FileEntry item) {
        int pos = adapter.getItems().indexOf(item);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Runs on the main thread after loadDirectory. The dialog is dismissed before the detach check
     * so it does not stay up if the fragment was detached meanwhile. The label gets a leading
     * separator, so it reads "/" plus the storage label plus "/Music" for the Music folder.
     */
    private void showFiles(List<FileEntry> fileList, String currentDirName) {
        dismissProgress();
        if (isDetached())
            return;
        adapter.setItems(fileList);
        currentDirView.setVisibility(View.VISIBLE);
        currentDirView.setText(SEPARATOR + currentDirName);
    }

    /**
     * Runs on the main thread; the activity checks keep playback from starting on a closing
     * screen. The format check is repeated because picker results reach this method too, and
     * unsupported files only show a toast.
     */
    private void openFile(File file) {
        dismissProgress();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AudioOperationController controller = new AudioOperationController(activity, type);
        if (MediaUtils.isAudioFile(file) || MediaUtils.isVideoFile(file)) {
            controller.startWithPath(file.getAbsolutePath());
        } else {
            MediaUtils.showToastRes(R.string.dont_support_file_format_yet);
        }
    }

    /**
     * Bound to the progress dialog's Cancel button; the running listing stops at its next entry.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        markCancelled();
    }

    /**
     * Called on a worker thread from onItemClick and on the main thread from onBackPressed. It
     * always puts a ".." entry first whose path is this same directory; onItemClick ignores that
     * path and navigates by history instead.
     */
    private void loadDirectory(File directory) {
        if (isDetached()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        List<FileEntry> list = new ArrayList<>();
        list.add(new FileEntry("..", null, directory.getAbsolutePath(),
                isAudio ? "audio" : "video"));
        // listFiles returns null when the path is not a readable directory, and the list then
        // holds only "..".
        File[] files = directory.listFiles(filter);
        if (files != null) {
            List<File> tmp = Arrays.asList(files);
            Collections.sort(tmp, fileComparator);
            for (File file : tmp) {
                // A cancel keeps the entries built so far, and that partial list is still shown.
                if (cancelled) {
                    break;
                }
                FileEntry entry = new FileEntry(file.getName(), null, file.getAbsolutePath(),
                        isAudio ? "audio" : "video");
                entry.setDirectory(file.isDirectory());
                // A folder's size is its raw child count, hidden and non-media entries included,
                // such as "12" plus the item label; a file's size is formatted by Formatter, such
                // as "3.2 MB".
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    entry.setSize(String.valueOf(children != null ? children.length : 0)
                            + " " + getString(R.string.item));
                } else {
                    entry.setSize(Formatter.formatFileSize(getContext(), file.length()));
                }
                list.add(entry);
            }
        }
        // Swaps the external storage path for the internal-storage label, so
        // /storage/emulated/0/Music becomes the label followed by /Music.
        String currentDirName = directory.getAbsolutePath();
        currentDirName = currentDirName.replace(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), getString(R.string.internal_storage));
        final String name = currentDirName;
        // The list is built off the main thread, so showing it is posted back.
        mainHandler.post(() -> {
            showFiles(list, name);
        });
    }

    /**
     * Lets the worker thread and the activity-result path open a file on the main thread.
     */
    private void openSelectedFile(File file) {
        mainHandler.post(() -> openFile(file));
    }

    /**
     * Creates the dialog once and reuses it. It is not cancelable, so only its Cancel button stops
     * work, and clearing cancelled here gives each new load a fresh start.
     */
    private void showProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (progressDialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
            progressDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, ((dialog, which) -> {
                        onCancelClick(dialog, which);
                    }))
                    .setCancelable(false)
                    .create();
        }
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.show();
        cancelled = false;
    }

    /**
     * Three outcomes: the root entry launches the document picker with request code 1, which
     * handleActivityResult expects; in selection mode a checkable file inside a folder toggles its
     * mark; anything else is resolved on a new worker thread behind the progress dialog.
     */
    @Override
    public void onItemClick(FileEntry item) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if ("root_holder".equals(item.getPath())) {
            MediaUtils.openDocumentPicker(activity, false, 1, isAudio ? "audio/*" : "video/*");
            return;
        }
        // Taps toggle selection only on files inside a folder. On the source list (empty history),
        // on ".." and on folders they still navigate, even in selection mode.
        if (selectionMode && !history.isEmpty() && item.isCheckable()) {
            item.setSelected(!item.isSelected());
            mainHandler.post(() -> {
                refreshItem(item);
            });
            return;
        }
        showProgressDialog();
        new Thread() {
            // Posted to the main thread once history empties; shows the source list again and
            // hides the directory label.
            private void refreshList() {
                dismissProgress();
                adapter.setItems(currentList);
                currentDirView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void run() {
                File file = new File(item.getPath());
                boolean isParentDir = "..".equals(item.getName());
                // ".." pops the folder on screen and goes to the one beneath it in history, not to
                // the file system parent. After opening A and then A/x, history is [A, A/x]; ".."
                // leaves [A] and lists A, and a second ".." leaves [] and shows the source list.
                if (isParentDir) {
                    if (!history.isEmpty()) {
                        history.pop();
                    }
                    FileEntry currentItem = history.isEmpty() ? null : history.peek();
                    if (currentItem == null) {
                        mainHandler.post(() -> {
                            refreshList();
                        });
                        return;
                    }
                    file = new File(currentItem.getPath());
                }
                // Anything that is not a regular file is treated as a folder; only newly opened
                // folders are pushed, since ".." already moved within history.
                if (file.isFile()) {
                    openSelectedFile(file);
                } else {
                    if (!isParentDir) {
                        history.push(item);
                    }
                    loadDirectory(file);
                }
            }
        }.start();
    }

    @Override
    public boolean onItemLongClick(FileEntry item) {
        if (!longPressToSelect) {
            return false;
        }
        if (!selectionMode) {
            if (history.isEmpty()) {
                return true;
            }
            selectionMode = true;
            adapter.setSelectable(true);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Falls back to audio, type 1 and both selection flags off for missing keys; without any
     * arguments the fields keep their initial values.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 1);
            isAudio = bundle.getBoolean("is_audio", true);
            if (isAudio) {
                filter = audioFilter;
            } else {
                filter = videoFilter;
            }
            selectionMode = bundle.getBoolean("selection_mode", false);
            longPressToSelect = bundle.getBoolean("long_press_to_selection", false);
        }
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_in_storage, container, false);
    }

    /**
     * Builds the source list with icons synchronously and keeps it in currentList for returning
     * from folders; the adapter starts selectable when selection mode came in the arguments.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = view.getContext();
        currentDirView = view.findViewById(R.id.directory_current);
        currentDirView.setText(SEPARATOR);
        RecyclerView list = view.findViewById(R.id.directory_list);
        currentList = buildSourceList(context);
        loadAppIcons(context, currentList);
        list.setAdapter(adapter = new FileAdapter());
        list.addItemDecoration(new SpaceItemDecoration(context, 16));
        adapter.setSelectable(selectionMode);
        adapter.setItems(currentList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    /**
     * Handles Back only below Android 11; from that level on it returns false and leaves Back to
     * the caller. Otherwise it pops history like "..", but lists the folder synchronously on the
     * main thread without the progress dialog, and at the source list it resets the label to the
     * separator instead of hiding it.
     */
    @Override
    public boolean onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }
        if (history.isEmpty()) {
            return false;
        }
        history.pop();
        FileEntry currentItem = history.isEmpty() ? null : history.peek();
        if (currentItem == null) {
            adapter.setItems(currentList);
            currentDirView.setText(SEPARATOR);
            return true;
        }
        File file = new File(currentItem.getPath());
        // Clears a cancel left over from an earlier load so this listing runs in full.
        cancelled = false;
        loadDirectory(file);
        return true;
    }

    /**
     * Fixed page name this fragment returns for BasePage.
     */
    @Override
    String getPageName() {
        return "Select-Storage";
    }

    /**
     * Source list built in onViewCreated and shown again whenever history empties.
     */
    private List<FileEntry> currentList;

    /**
     * Acts only on request code 1 with RESULT_OK, the picker started in onItemClick, and then
     * returns true even if nothing could be opened. Only the first path from
     * getFilteredIntentPaths is opened; an empty result shows the unsupported-format toast.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            ArrayList<String> paths = MediaUtils.getFilteredIntentPaths(activity, data, isAudio);
            if (paths.isEmpty()) {
                MediaUtils.showToastRes(R.string.dont_support_file_format_yet);
            } else {
                openSelectedFile(new File(paths.get(0)));
            }
            return true;
        }
        return false;
    }
}
