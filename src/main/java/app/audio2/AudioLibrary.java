/*
 * Keeps a single in-memory catalogue of the device's audio files, grouped by parent folder, and
 * feeds a filtered, sorted visible list plus a selection list to the UI. The first getInstance
 * call that finds audio permission granted posts message 4. That message fills allSongs from an
 * optional custom directory, the MediaStore and, below Android R, a walk of external storage, with
 * seenPaths removing duplicates. Integer codes sent through EventBus and handled in onMessage
 * carry out rescan, mono collection, search and folder switching. Add, remove and rename calls
 * edit allSongs, the folder groups, monoSongs and visibleSongs together, then notify listeners.
 */
package app.audio2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.core2.AppCore;
import app.download.EventBus;
import app.media.FileUtils;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;
import app.media.PermissionHelper;
import app.media.PreferenceStore;

import com.solvavan.supersound.App;

import app.model.AudioFile;
import app.model.AudioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import v89.solvavan.supersound.R;

/**
 *
 * 功能：音频资源数据管理
 */
public class AudioLibrary implements EventBus.Callback {
    /**
     * Called from message 3, which is sent when a load finishes in mono mode or when notifyChanged
     * runs while scanRunning is set.
     */
    public interface OnCompleteListener2{
        void onComplete();
    }

    /**
     * Called from message 2, which notifyChanged sends whenever scanRunning is not set.
     */
    public interface ChangeListener{
        void onChanged();
    }


    /**
     * True from the moment a full rescan (message 6) starts until the load ends. While it is set,
     * isListReady is false, so the count and folder getters return empty values and search and
     * folder switching are ignored.
     */
    private boolean scanning;
    /**
     * Becomes true after the first scanAll finishes and is never reset. Only the first load reads
     * the saved sort mode.
     */
    private boolean loaded = false;

    /**
     * Set once permission is found granted, so the initial load message 4 is posted a single time
     * per process.
     */
    private boolean permissionRequested = false;
    private OnCompleteListener2 completeListener;
    /**
     * Index 0 is always the group that wraps allSongs; the other entries are one group per parent
     * directory, in discovery order.
     */
    private final ArrayList<AudioGroup> folders = new ArrayList<>();
    /**
     * Maps a parent directory's absolute path to its position in folders.
     */
    private final HashMap<String, Integer> folderIndex = new HashMap<>();
    private final ArrayList<AudioFile> allSongs = new ArrayList<>();
    /**
     * Absolute paths already catalogued; addFile consults it so one file is never added twice
     * across the scan sources.
     */
    private final HashSet<String> seenPaths = new HashSet<>();
    private final ArrayList<AudioFile> visibleSongs = new ArrayList<>();
    /**
     * Files whose first track reports exactly one channel; only meaningful once scanDone is true.
     */
    private final ArrayList<AudioFile> monoSongs = new ArrayList<>();
    /**
     * Songs in selection order; each song's selectedIndex mirrors its position here.
     */
    private final ArrayList<AudioFile> selectedSongs = new ArrayList<>();
    private String searchText;
    /**
     * 1 means sort by name ascending, any other value by modification date newest first.
     */
    private int sortMode;

    private final ArrayList<ChangeListener> changeListeners = new ArrayList<>();

    /**
     * Set once monoSongs has been collected; cleared by resetLibrary.
     */
    private final AtomicBoolean scanDone = new AtomicBoolean(false);
    /**
     * Marks that the mono view is shown (set by enterSearchMode, cleared by exitSearchMode); it
     * routes notifyChanged to message 3 and makes the load end in loadSongs.
     */
    private final AtomicBoolean scanRunning = new AtomicBoolean(false);
    private AudioGroup currentFolder;
    /**
     * -1 after showAllSongs or enterSearchMode, so a later folder switch to any index, including
     * 0, is not treated as a no-op.
     */
    private int currentFolderIndex;
    /**
     * Directory skipped during filesystem walks, so the app's own temporary files are not
     * catalogued.
     */
    private final String cacheDirPath;

    private AudioLibrary() {
        // The "all audio" group wraps allSongs itself rather than a copy. Other code detects that
        // view by checking currentFolder.getItems() == allSongs.
        folders.add(currentFolder = new AudioGroup(MediaUtils.getString(R.string.all_audio), allSongs, sortMode));
        currentFolderIndex = 0;
        cacheDirPath = FileUtils.getTempDir().getAbsolutePath();
    }

    /**
     * Reads the "channel-count" key from the first track only. Any failure, such as an unreadable
     * file or a missing key, leaves the result at -1, and the extractor is released in every case.
     */
    private int getChannelCount(String audioPath) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        int format = -1;
        try {
            mediaExtractor.setDataSource(audioPath);
            format = mediaExtractor.getTrackFormat(0).getInteger("channel-count");
        } catch (Exception ignored) {
        } finally {
            mediaExtractor.release();
        }
        return format;
    }

    /**
     * Each call retries the permission check until it succeeds once, so the first call made after
     * the grant starts loading.
     */
    public static AudioLibrary getInstance() {
        AudioLibrary instance = Holder.INSTANCE;
        instance.requestPermission();
        return instance;
    }
    /**
     * Lazy holder idiom: INSTANCE is built when Holder is first touched, so the constructor runs
     * once under the JVM's class-init locking.
     */
    private static class Holder {
        private static final AudioLibrary INSTANCE = new AudioLibrary();
    }

    /**
     * Linear search under the allSongs lock, returning the first entry with an equal path or null.
     */
    private AudioFile findSongByPath(String path) {
        synchronized (allSongs) {
            for (int i = 0; i < allSongs.size(); i++) {
                AudioFile audioInfo = allSongs.get(i);
                if (audioInfo.getPath().equals(path)) {
                    return audioInfo;
                }
            }
            return null;
        }
    }

    

    /**
     * Files of 50 bytes or less, or missing files, are rejected before any extension check.
     */
    private boolean isValidAudioFile(File file) {
        return file.exists() && file.length() > 50;
    }

    //按日期降序排序，最新在前
    private static int compareByDate(AudioFile o1, AudioFile o2) {
        // Nulls sort to the end. For dates 200 and 100, Long.compare(100, 200) returns -1, so the
        // newer file comes first.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return 1;
        } else if (o2 == null) {
            return -1;
        }
        return Long.compare(o2.getDateModified() , o1.getDateModified());
    }

    //按名称按字母顺序排序
    private static int compareByName(AudioFile o1, AudioFile o2) {
        // Nulls sort last; names compare with String.compareTo, which is case-sensitive, so "Zed"
        // precedes "apple".
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return 1;
        } else if (o2 == null) {
            return -1;
        }
        return o1.getName().compareTo(o2.getName());
    }

    /**
     * In mono mode a change is reported through the complete listener instead of the change
     * listeners.
     */
    private void notifyChanged() {
        if (scanRunning.get()) {
            EventBus.send(this, 3);
        } else {
            EventBus.send(this, 2);
        }
    }

    /**
     * The MediaManager record is always removed; the file on disk is deleted here only when
     * AppCore.hasFeature accepts its path.
     */
    private void deleteFileAndRecord(File file) {
        MediaManager.getInstance().removeFile(file, true);
        String absolutePath = file.getAbsolutePath();
        if (AppCore.getInstance().hasFeature(absolutePath)) {
            FileUtils.delete(file);
        }
    }

    /**
     * Selection and listeners survive a reset. A fresh "all" group is built around the now empty
     * allSongs with the current sortMode, and it becomes currentFolder again.
     */
    private void resetLibrary() {
        seenPaths.clear();
        allSongs.clear();
        folders.clear();
        folderIndex.clear();
        monoSongs.clear();
        scanDone.set(false);
        folders.add(currentFolder = new AudioGroup(MediaUtils.getString(R.string.all_audio), allSongs, sortMode));
        visibleSongs.clear();
        currentFolderIndex = 0;
    }

    /**
     * Uses the sortMode field, not a caller's insertion mode. For date order with list dates [300,
     * 200, 100], a new 250 stops at index 1, the first entry not newer than it, giving [300, 250,
     * 200, 100].
     */
    private void insertSorted(List<AudioFile> list, AudioFile newSong) {
        if (sortMode == 1) {
            for (int i = 0; i < list.size(); i++) {
                AudioFile info = list.get(i);
                if (info.getName().compareTo(newSong.getName()) >= 0) {
                    list.add(i, newSong);
                    return;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                AudioFile info = list.get(i);
                if (newSong.getDateModified() >= info.getDateModified()) {
                    list.add(i, newSong);
                    return;
                }
            }
        }
        // 没有更靠后的位置时追加到末尾
        list.add(newSong);
    }

    /**
     * maxDepth counts levels below dirPath. 0 reads only its files; 1 also reads files of its
     * direct subdirectories. Files found are appended with mode 0 and sorted later by scanAll.
     */
    private void scanDirectory(String dirPath, int maxDepth) {
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File sub : files) {
                if (sub.isFile()) {
                    if (isValidAudioFile(sub) && MediaUtils.isAudioFile(sub)) {
                        addFile(sub, 0);
                    }
                } else if (sub.isDirectory()) {
                    // At depth 0 subdirectories are ignored outright.
                    if (maxDepth > 0) {
                        String subPath = sub.getAbsolutePath();
                        if (!subPath.equals(cacheDirPath)) {
                            scanDirectory(subPath, maxDepth - 1);
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * The path is recorded in seenPaths before the folder insert. The returned AudioFile is null
     * both for a duplicate and for a file that addToList rejects.
     */
    private AudioFile addFile(File file, int sortMode) {
        String path = file.getAbsolutePath();
        if (seenPaths.contains(path)) {
            return null;
        }
        seenPaths.add(path);
        return addToFolder(folderIndex, folders, allSongs, file, sortMode);
    }

    //深度搜索外部储存
    private void scanCustomDirectory() {
        // Runs only when App.instance.isDebugBuild() returns true, walking AppCore's storage
        // directory two levels deep.
        if (App.instance.isDebugBuild()) {
            File file = AppCore.getInstance().getStorageDir(App.instance);
            if (file.exists()) {
                scanDirectory(file.getAbsolutePath(), 2);
            }
        }
    }

    private void scanCommonDirectories() {
        // Relative paths under external storage, each walked one level deep; seenPaths removes
        // overlaps such as the repeated "Download" entry.
        String[] commonFolders = {"Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio", "WhatsApp Business/Media/WhatsApp Business Audio", "Android/data/com.tencent.mm/MicroMsg/Download/", "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/", "Music", "Android/data/jp.naver.line.android/storage/mo/", "Android/data/com.kakao.talk/cache", "download", "Download", "Download/Zalo", "qqmusic/song", "kgmusic/", "KuwoMusic/music/", "netease/cloudmusic/Music", "xiami/audios", "Android/data/com.tencent.tim/Tencent/QQfile_recv", "Android/data/com.tencent.wework/files/filecache/", "DingTalk", "Lark/download", "BaiduNetdisk", "微云保存的文件", "Download"
        };
        for (String folder : commonFolders) {
            File file = new File(Environment.getExternalStorageDirectory(), folder);
            if (file.exists()) {
                scanDirectory(file.getAbsolutePath(), 1);
            }
        }
    }

    /** 收集单声道歌曲 */
    private void collectMonoSongs() {
        // Opens every file in allSongs through getChannelCount, so the cost grows with library
        // size; it runs from loadSongs on message 4 or 5.
        monoSongs.clear();
        for (int i = 0; i < allSongs.size(); i++) {
            AudioFile info = allSongs.get(i);
            String path = info.getPath();
            if (1 == getChannelCount(path)) {
                monoSongs.add(info);
            }
        }
    }

    /**
     * A path that is already known returns null from addFile. The existing entry then gets a fresh
     * duration, stored through setDuration, and a fresh size. A new entry gets its MediaStore
     * id when findMediaId finds one (anything but -1).
     */
    private AudioFile addOrUpdateFile(File file, String path, int sortMode) {
        // The insertion mode is passed through to addToList: 1 puts a new song at the head of its
        // lists, 2 inserts it in sorted position.
        AudioFile song = addFile(file, sortMode);
        if (song == null) {
            song = findSongByPath(path);
            if (song != null) {
                long duration = MediaUtils.getAudioDuration(path);
                song.setDuration(duration);
                song.setSize(file.length());
            }
        } else {
            long id = MediaStoreUtils.findMediaId(App.getContext(), path, true);
            if (id != -1) {
                song.setId(id);
            }
        }
        return song;
    }

    /**
     * Here sortMode is an insertion mode, not the sort field: 0 appends, 1 prepends, anything else
     * defers to insertSorted, which reads the field.
     */
    private AudioFile addToList(ArrayList<AudioFile> list, File file, int sortMode) {
        if (!file.exists()) {
            return null;
        }
        AudioFile audioInfo = new AudioFile();
        audioInfo.setPath(file.getAbsolutePath());
        audioInfo.setName(file.getName());
        audioInfo.setSize(file.length());
        audioInfo.setDateModified(file.lastModified());
        if (sortMode == 0) {
            list.add(audioInfo);
        } else if (sortMode == 1) {
            list.add(0, audioInfo);
        } else {
            insertSorted(list, audioInfo);
        }
        return audioInfo;
    }

    /**
     * The parameters shadow the fields of the same names; every caller passes those fields. The
     * parent group is created on first sight of a directory.
     */
    private AudioFile addToFolder(HashMap<String, Integer> folderIndex, ArrayList<AudioGroup> folders, ArrayList<AudioFile> allSongs, File file, int sortMode) {
        AudioFile info = null;
        ArrayList<AudioFile> list;
        String path = file.getParentFile().getAbsolutePath();
        if (folderIndex.containsKey(path)) {
            list = folders.get(folderIndex.get(path)).getItems();
        } else {
            // Files come in media-store order, so the group is marked unsorted (-1) and sorted
            // when it is opened.
            AudioGroup group = new AudioGroup(path, -1);
            list = group.getItems();
            folderIndex.put(path, folders.size());
            folders.add(group);
        }

        // The same AudioFile object is placed in both the folder list and allSongs, so edits to it
        // show in every view.
        info = addToList(list, file, sortMode);
        if (info != null) {
            if (sortMode == 0) {
                allSongs.add(info);
            } else if (sortMode == 1) {
                allSongs.add(0, info);
            } else {
                insertSorted(allSongs, info);
            }
        }
        return info;
    }

    /** 检查权限，已授权则发送4开始扫描加载（只执行一次）*/
    private void requestPermission() {
        if (permissionRequested) {
            return;
        }
        if (PermissionHelper.hasPermissions(App.getContext(),PermissionHelper.getAudioPermissions())) {
            permissionRequested = true;
            EventBus.postToWorker(this, 4);
        }
    }

    /**
     * Only mode 1 selects name order; 0, 2 or any other value sorts by date.
     */
    private void sortSongs(List<AudioFile> songs, int sortMode) {
        if (sortMode == 1) {
            sortByName(songs);
        } else {
            sortByDate(songs);
        }
    }

    /**
     * The list counts as ready only after the first load and outside a rescan.
     */
    private boolean isListReady() {
        return loaded && !scanning;
    }

    /**
     * Removes at most the first entry whose path matches.
     */
    private void removeFromList(ArrayList<AudioFile> songs, String path) {
        for (int i = 0; i < songs.size(); i++) {
            AudioFile info = songs.get(i);
            if (path.equals(info.getPath())) {
                songs.remove(i);
                break;
            }
        }
    }

    private void sortByDate(List<AudioFile> songs) {
        Collections.sort(songs, (AudioLibrary::compareByDate));
    }

    /**
     * The song is dropped from seenPaths and from the all, visible and mono lists, then from its
     * parent folder's group when folderIndex has a valid entry for it.
     */
    private void removeFromFolders(File file) {
        seenPaths.remove(file.getAbsolutePath());
        String path = file.getAbsolutePath();
        removeFromList(allSongs, path);
        removeFromList(visibleSongs, path);
        removeFromList(monoSongs, path);


        File folder = file.getParentFile();
        if (folder != null) {
            ArrayList<AudioFile> songs = null;
            String folderPath = folder.getAbsolutePath();
            if (folderIndex.containsKey(folderPath)) {
                Integer index = folderIndex.get(folderPath);
                if (index != null && index < folders.size()) {
                    AudioGroup group = folders.get(index);
                    if (group != null) {
                        songs = group.getItems();
                    }
                }
            }
            if (songs != null) {
                removeFromList(songs, path);
            }
        }
    }


    /** 按名称进行升序排序*/
    private void sortByName(List<AudioFile> songs) {
        Collections.sort(songs, (AudioLibrary::compareByName));
    }

    /**
     * Ends a load in mono mode: it collects and sorts monoSongs, clears scanning, shows monoSongs
     * and signals completion with message 3.
     */
    private void loadSongs() {
        collectMonoSongs();
        scanDone.set(true);
        scanning = false;
        int sortMode = this.sortMode;
        sortSongs(monoSongs, sortMode);
        visibleSongs.clear();
        visibleSongs.addAll(monoSongs);
        EventBus.send(this, 3);
    }

    /**
     * A null projection returns every column. Rows are read from last to first, so appended songs
     * end up in reverse cursor order until scanAll sorts allSongs.
     */
    private void queryMediaStore() {
        ContentResolver syncContentResolver = App.instance.getApplicationContext().getContentResolver();
        try (Cursor cursor = syncContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            if (cursor == null) {
                return;
            }
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                String path = null;
                try {
                    // A missing "_data" column leaves path null, so the row is skipped.
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                } catch (Exception ignored) {
                }

                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (isValidAudioFile(file) && MediaUtils.isAudioPath(file.getName().toLowerCase())) {
                        // A MediaStore row whose path is already known is skipped, so duration and
                        // id are filled only for newly added songs.
                        AudioFile audioInfo = addFile(file, 0);
                        if (audioInfo != null) {
                            // Duration is copied when the column exists; "_id" becomes the song id
                            // that removeByIds matches against.
                            int durationIndex = cursor.getColumnIndex("duration");
                            if (durationIndex != -1) {
                                audioInfo.setDuration(cursor.getInt(durationIndex));
                            }
                            audioInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                        }
                    }
                }
                cursor.moveToPrevious();
            }
        }
    }

    /**
     * Sources run in this order, and seenPaths keeps the first entry found for each path. The
     * filesystem walk runs only below Android R; from R on, the MediaStore is the sole source
     * apart from the custom directory.
     */
    private void scanAll() {
        scanCustomDirectory();
        queryMediaStore();
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
            scanCommonDirectories();
            scanDirectory(Environment.getExternalStorageDirectory().getAbsolutePath(), 3);
        }
        int sortMode = this.sortMode;
        synchronized (allSongs) {
            // Only allSongs is sorted here; per-folder groups keep order -1 and are sorted in
            // message 8 when opened.
            sortSongs(allSongs, sortMode);
        }
    }

    /**
     * Drops any search filter and shows the whole current folder.
     */
    private void resetVisible(){
        searchText = null;
        visibleSongs.clear();
        visibleSongs.addAll(currentFolder.getItems());
    }

    //可见歌曲数，列表未就绪则返回0
    public int getVisibleCount() {
        if (isListReady()) {
            return visibleSongs.size();
        } else {
            return 0;
        }
    }

    /** 获取当前文件夹名*/
    public String getCurrentFolderName() {
        return currentFolder.getName();
    }

    /** 获取指定索引歌曲*/
    public AudioFile getVisibleSong(int index) {
        // Out-of-range indexes, negative or too large, return null rather than throwing.
        if (index < 0) {
            return null;
        } else if (index < visibleSongs.size()) {
            return visibleSongs.get(index);
        } else {
            return null;
        }
    }

    /** 获取用户选中歌曲数*/
    public int getSelectedCount() {
        return selectedSongs.size();
    }

    /** 获取选中歌曲列表*/
    public ArrayList<AudioFile> getSelectedSongs() {
        return selectedSongs;
    }

    /** 获取歌曲在选中列表中的位置，未选中返回-1*/
    public int indexOfSelected(AudioFile song) {
        // A cached selectedIndex is trusted as is. Otherwise the selection is searched by path,
        // and a match swaps the stored object for this instance and caches the found position.
        int index = -1;
        int position = song.getSelectedIndex();
        if (position == -1) {
            for (int i = 0; i < selectedSongs.size(); i++) {
                if (song.getPath().equals(selectedSongs.get(i).getPath())) {
                    selectedSongs.remove(i);
                    selectedSongs.add(i, song);
                    index = i;
                    break;
                }
            }
            song.setSelectedIndex(index);
        } else {
            index = position;
        }
        return index;
    }

    public int getSortMode() {
        return sortMode;
    }

    /** 切换为显示单声道歌曲，尚未收集则发送5进行收集*/
    public void enterSearchMode() {
        // Enters mono mode. If monoSongs is already collected it is shown at once; otherwise
        // message 5 collects it, or, when the first load is still pending, message 4 ends in
        // loadSongs because scanRunning is now set.
        currentFolderIndex = -1;
        scanRunning.set(true);
        visibleSongs.clear();
        if (scanDone.get()) {
            visibleSongs.addAll(monoSongs);
        } else {
            EventBus.postToWorker(this, 5);
        }
    }

    /** 添加多个路径的文件，当前列表受影响则重新过滤*/
    public void addPaths(List<String> paths) {
        // An empty path list triggers a full rescan through message 6 instead of an incremental
        // add.
        if (paths.isEmpty()) {
            notifyEmpty();
            return;
        }
        boolean shouldRefresh = false;
        synchronized (allSongs) {
            for (String s : paths) {
                File file = new File(s);
                // Mode 2 inserts new songs in sorted position; a path already known returns the
                // existing song with refreshed duration and size.
                AudioFile song = addOrUpdateFile(file, s, 2);
                if (song == null) {
                    continue;
                }
                String folderPath = file.getParentFile().getAbsolutePath();
                // Identity comparison with allSongs detects the "all audio" view. The refresh
                // re-applies the current search text, so the new songs appear under the active
                // filter.
                if (currentFolder.getItems() == allSongs || folderPath.equals(currentFolder.getPath())) {
                    shouldRefresh = true;
                }
            }
            if (shouldRefresh) {
                search(searchText);
            }
        }
    }

    /** 单声道歌曲是否已收集完成*/
    public boolean isScanDone() {
        return scanDone.get();
    }

    /** 是否已完成首次扫描加载*/
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isScanning() {
        return scanning;
    }

    //删除文件回调
    void onFileRemoved(File file) {
        removeFromFolders(file);
        notifyChanged();
    }

    //重命名回调
    void onFileRenamed(String oldPath, String newPath, String newName) {
        // Only the first song with oldPath is changed; seenPaths is updated so the new path is not
        // added again later.
        for (AudioFile song : allSongs) {
            if (!song.getPath().equals(oldPath)) continue;
            seenPaths.remove(oldPath);
            seenPaths.add(newPath);
            song.setPath(newPath);
            song.setName(newName);
            notifyChanged();
            break;
        }
    }

    /** 重新扫描加载全部数据*/
    public void notifyEmpty() {
        EventBus.send(this, 6);
    }

    /** 按媒体id移除相应歌曲，列表为空则重新扫描加载*/
    public void removeByIds(List<Long> ids) {
        // An empty id list falls back to a full rescan.
        if (ids.isEmpty()) {
            notifyEmpty();
            return;
        }
        boolean shouldNotify = false;
        synchronized (allSongs) {
            for (Long id : ids) {
                AudioFile song = null;
                for (AudioFile info : allSongs) {
                    // The Long id is unboxed here, so the test compares values, not references.
                    if (id != info.getId()) continue;
                    song = info;
                    break;
                }
                if (song == null) continue;
                allSongs.remove(song);
                seenPaths.remove(song.getPath());
                removeFromList(monoSongs, song.getPath());
                File file = new File(song.getPath());
                String folderPath = file.getParentFile().getAbsolutePath();
                // Folder lists are updated here for every removed song. The
                // visible list is updated when the removed song belongs to the shown folder.
                Integer index = folderIndex.get(folderPath);
                if (index != null) {
                    AudioGroup folder = folders.get(index);
                    folder.getItems().remove(song);
                }
                if (currentFolder.getItems() == allSongs || folderPath.equals(currentFolder.getPath())) {
                    visibleSongs.remove(song);
                    shouldNotify = true;
                }
            }
        }
        if (shouldNotify) {
            notifyChanged();
        }
    }

    /** 删除文件记录并从列表中移除*/
    public void deleteFile(File file) {
        // The record is removed and the file possibly deleted before the in-memory lists are
        // updated.
        deleteFileAndRecord(file);
        onFileRemoved(file);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** 取消选中歌曲，位置置为-1 */
    public void deselectSong(AudioFile song) {
        // The index is cleared before the search, so the song reads as unselected even if no
        // stored entry matches its path.
        song.setSelectedIndex(-1);
        for (int i = 0; i < selectedSongs.size(); i++) {
            if (song.getPath().equals(selectedSongs.get(i).getPath())) {
                selectedSongs.remove(i);
                break;
            }
        }
    }

    /** 移除选中歌曲的记录，并置为未选*/
    public void deleteSelected() {
        // Unlike deleteSelectedFiles, every selected song leaves the lists whether or not the disk
        // delete succeeds.
        for (AudioFile song : selectedSongs) {
            File file = new File(song.getPath());
            removeFromFolders(file);
            deleteFileAndRecord(file);
            song.setSelectedIndex(-1);
        }
        selectedSongs.clear();
        notifyChanged();
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 2: {
                // Listeners are read by index, and null entries are skipped.
                for (int i = 0; i < changeListeners.size(); i++) {
                    AudioLibrary.ChangeListener listener = changeListeners.get(i);
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
                break;
            }
            case 3: {
                // 通知扫描加载完毕
                if (completeListener != null) {
                    completeListener.onComplete();
                }
                break;
            }
            case 4: {
                // The saved sort mode "k_la_sort_by" (default 0) is applied only before the first
                // load, so that load sorts allSongs in the user's order.
                if (!loaded) {
                    int sortMode = PreferenceStore.getInstance().getInt("k_la_sort_by", 0);
                    this.sortMode = sortMode;
                    currentFolder.setSortOrder(sortMode);
                }
                scanAll();
                loaded = true;
                if (scanRunning.get()) {
                    loadSongs();
                } else {
                    // A rescan asked for while this scan ran has already filled the list once.
                    // addPaths adds to allSongs on the UI thread under its lock.
                    synchronized (allSongs) {
                        visibleSongs.clear();
                        visibleSongs.addAll(allSongs);
                    }
                    scanning = false;
                    notifyChanged();
                }
                break;
            }
            case 5: {
                // Ignored until the first load is done or while a rescan runs; in that case
                // message 4 ends in loadSongs itself.
                if (!loaded || scanning) break;
                loadSongs();
                break;
            }
            case 6: {
                // A rescan already running makes a second request a no-op. scanning stays true
                // until message 4 or loadSongs clears it.
                if (!scanning) {
                    scanning = true;
                    resetLibrary();
                    reload();
                    EventBus.postToWorker(this, 4);
                }
                break;
            }
            case 7: {
                // Matching ignores case through lowercasing; for example "Rain" matches "Summer
                // RAIN.mp3". An empty or null keyword shows the whole folder and stores searchText
                // as null.
                String keyword = obj == null ? "" : (String) obj;
                keyword = keyword.toLowerCase();
                List<AudioFile> songs = currentFolder.getItems();
                visibleSongs.clear();
                if (TextUtils.isEmpty(keyword)) {
                    keyword = null;
                    visibleSongs.addAll(songs);
                    searchText = keyword;
                } else {
                    synchronized (songs) {
                        searchText = keyword;
                        for (AudioFile s : songs) {
                            if (!s.getName().toLowerCase().contains(keyword)) continue;
                            visibleSongs.add(s);
                        }
                    }
                }
                // Filtered results are re-sorted, so the visible order follows sortMode even when
                // the folder group is still unsorted.
                sortSongs(visibleSongs, sortMode);
                notifyChanged();
                break;
            }
            case 8: {
                // arg1 is a folder index; choosing the current folder or an index past the end
                // does nothing.
                if (currentFolderIndex == arg1 || arg1 >= folders.size()) {
                    break;
                }
                AudioGroup folder = folders.get(arg1);
                if (folder != null) {
                    currentFolder = folder;
                    currentFolderIndex = arg1;
                    visibleSongs.clear();
                    // Listeners are told once with the cleared list and again after the folder's
                    // songs are added.
                    notifyChanged();
                    int sortMode = this.sortMode;
                    // Groups sorted in another order, or still -1 from discovery, are sorted now
                    // and keep that order, so reopening them does not sort again.
                    if (sortMode != folder.getSortOrder()) {
                        ArrayList<AudioFile> songs = folder.getItems();
                        sortSongs(songs, sortMode);
                        folder.setSortOrder(sortMode);
                    }
                    visibleSongs.addAll(currentFolder.getItems());
                    notifyChanged();
                }
                break;
            }
        }
    }

    /** 添加单个文件到列表顶部*/
    public void addFile(String path) {
        File file = new File(path);
        addOrUpdateFile(file, path, 1);
        notifyChanged();
    }

    /** 批量添加文件到列表顶部*/
    public void addFiles(ArrayList<String> paths) {
        // A null list is ignored, but an empty one still notifies listeners.
        if (paths == null) {
            return;
        }
        for (String s : paths) {
            File file = new File(s);
            addOrUpdateFile(file, s, 1);
        }
        notifyChanged();
    }

    /** 按关键字过滤当前文件夹歌曲*/
    public void search(String text) {
        if (!isListReady()) {
            return;
        }
        EventBus.send(this, 7, text);
    }

    /** 切换到指定索引的文件夹*/
    public void sortAndNotify(int mode) {
        if (!isListReady()) {
            return;
        }
        EventBus.send(this, 8, mode);
    }

    /** 切换可见列表中指定歌曲的选中状态 */
    public void selectSong(int index) {
        AudioFile song = this.getVisibleSong(index);
        if (song == null) {
            return;
        }
        toggleSelect(song);
        notifyChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        this.changeListeners.add(listener);
    }

    public void setCompleteListener(OnCompleteListener2 completeListener) {
        this.completeListener = completeListener;
    }

    /** 切换选中状态，取消时重新编号选中次序*/
    public void toggleSelect(AudioFile song) {
        // A new selection takes the next position, for example 3 when three songs are selected.
        // Deselecting renumbers the rest, so A0, B1, C2 become A0, C1 once B is removed.
        if (indexOfSelected(song) == -1) {
            song.setSelectedIndex(selectedSongs.size());
            selectedSongs.add(song);
        } else {
            deselectSong(song);
            for (int i = 0; i < selectedSongs.size(); i++) {
                selectedSongs.get(i).setSelectedIndex(i);
            }
        }
    }

    /** 清空选中列表*/
    public void clearSelected() {
        for (AudioFile song : selectedSongs) {
            song.setSelectedIndex(-1);
        }
        selectedSongs.clear();
    }

    /** 设置排序方式并保存*/
    public void setSortMode(int mode) {
        // visibleSongs, the current folder (recorded with its order, so a reload keeps it) and
        // monoSongs once collected are re-sorted here; other folders are sorted when opened. The
        // mode is then kept in memory and saved under "k_la_sort_by".
        sortSongs(visibleSongs, mode);
        ArrayList<AudioFile> items = currentFolder.getItems();
        synchronized (items) {
            sortSongs(items, mode);
        }
        currentFolder.setSortOrder(mode);
        notifyChanged();
        if (scanDone.get()) {
            sortSongs(monoSongs, mode);
        }
        this.sortMode = mode;
        PreferenceStore.getInstance().setInt("k_la_sort_by", mode);
    }

    public void deleteSelectedFiles() {
        // Lists are updated only for files that File.delete actually removed; the selection is
        // cleared either way.
        for (AudioFile song : selectedSongs) {
            File file = new File(song.getPath());
            if (file.delete()) {
                removeFromFolders(file);
                deleteFileAndRecord(file);
            }
        }
        selectedSongs.clear();
        notifyChanged();
    }

    /** 展示所有歌曲*/
    public void showAllSongs() {
        // Index -1 ensures message 8 treats folder 0 as a change and reloads the "all audio"
        // group.
        currentFolderIndex = -1;
        resetVisible();
        sortAndNotify(0);
    }

    /** 退出单声道显示模式*/
    public void exitSearchMode() {
        // After this, changes go back to the change listeners. visibleSongs stays empty until a
        // reload, search or folder switch fills it.
        scanRunning.set(false);
        visibleSongs.clear();
    }

    /** 重置可见列表并通知刷新*/
    public void reload() {
        resetVisible();
        notifyChanged();
    }

    /** 根据索引获取文件夹*/
    public AudioGroup getFolder(int index) {
        return folders.get(index);
    }

    /** 获取文件夹数*/
    public int getFolderCount() {
        if (isListReady()) {
            return folders.size();
        }
        return 0;
    }

    public ArrayList<AudioGroup> getFolders() {
        // The live list is returned, so callers see later changes; before the list is ready the
        // result is null.
        if (isListReady()) {
            return folders;
        }
        return null;
    }

}
