/*
 * Keeps an in-memory library of .mp4 videos read from the MediaStore video table, grouped into one
 * AudioGroup per parent directory, with group 0 standing for all videos. Several public methods
 * only post a key to EventBus, and onMessage then does the work: switching folders, applying the
 * text filter, loading, reloading and notifying listeners. visibleVideos is always rebuilt from
 * the current group, knownPaths rejects duplicate paths, and folderIndex maps a directory to its
 * position in folders. selectFolder, setKeyword, getFolders and getVisibleCount do nothing useful
 * until load() has completed a scan.
 */
package app.audio2;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.download.EventBus;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;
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

import v89.solvavan.supersound.R;

public class VideoManager implements EventBus.Callback {

    /**
     * Message keys for onMessage; postUpdate sends KEY_POST_UPDATE, and each other public trigger
     * posts one of the rest.
     */
    private static final int KEY_POST_UPDATE = 2;
    private static final int KEY_RELOAD = 3;
    private static final int KEY_DIRECT_LOAD = 4;
    private static final int KEY_FILTER = 5;
    private static final int KEY_SELECT_FOLDER = 6;

    /**
     * loaded becomes true after the first finished scan and is never cleared; scanRequested stops
     * load() from posting a second scan while the first is pending.
     */
    private boolean loaded = false;
    private boolean loading;
    private boolean scanRequested = false;

    /**
     * Index 0 is the all-videos group made in the constructor or reset; later entries are
     * directory groups in order of first appearance, and folderIndex stores those indices.
     */
    private final ArrayList<AudioGroup> folders;
    private final HashMap<String, Integer> folderIndex;
    private final ArrayList<AudioFile> allVideos;
    private final ArrayList<AudioFile> visibleVideos;
    private final ArrayList<AudioFile> selectedVideos;
    private final ArrayList<Listener> listeners;
    private final HashSet<String> knownPaths;
    /**
     * 1 means sort by name, any other value means by size, largest first; it starts at 0 until the
     * stored preference is read.
     */
    private int sortOrder;
    /**
     * 0 means the all-videos group is shown, which addNewVideo checks before adding to the visible
     * list.
     */
    private int currentFolderIndex;
    private String filterText;
    private AudioGroup currentFolder;
    /**
     * When set, toggleSelection refuses to select any video whose path this filter accepts.
     */
    private PathFilter pathFilter;

    public interface Listener {
        void onChanged();
    }

    public interface PathFilter {
        boolean accept(String path);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * then and only once.
     */
    private static class SingletonHolder {
        private static final VideoManager INSTANCE = new VideoManager();
    }

    private VideoManager() {
        knownPaths = new HashSet<>();
        allVideos = new ArrayList<>();
        visibleVideos = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        folders = new ArrayList<>();
        folderIndex = new HashMap<>();
        listeners = new ArrayList<>();
        currentFolder = new AudioGroup(MediaUtils.getString(R.string.all_video), allVideos, sortOrder);
        currentFolder.setVideo(true);
        currentFolderIndex = 0;
        folders.add(currentFolder);
    }

    public static VideoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isLoaded() { return loaded; }
    public boolean isLoading() { return loading; }
    private boolean isReady() { return loaded && !loading; }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Listeners are called from onMessage under KEY_POST_UPDATE rather than directly from here.
     */
    private void postUpdate() {
        EventBus.post(this, KEY_POST_UPDATE);
    }

    /**
     * A selected index of -1 is what toggleSelection reads as not selected.
     */
    public void clearSelection() {
        for (AudioFile audio : selectedVideos) {
            audio.setSelectedIndex(-1);
        }
        selectedVideos.clear();
    }

    // Resets per-reload state so a fresh scan starts from a clean slate.
    private void reset() {
        knownPaths.clear();
        allVideos.clear();
        visibleVideos.clear();
        folders.clear();
        folderIndex.clear();
        currentFolder = new AudioGroup(MediaUtils.getString(R.string.all_video), allVideos, sortOrder);
        currentFolder.setVideo(true);
        currentFolderIndex = 0;
        folders.add(currentFolder);
    }

    /**
     * The index points into folders; the switch itself happens in onMessage, and calls before
     * loading finishes are dropped.
     */
    public void selectFolder(int folder) {
        if (isReady()) {
            EventBus.postArg(this, KEY_SELECT_FOLDER, folder);
        }
    }

    /**
     * refreshVisible also clears the keyword and rebuilds from currentFolder as it stands when
     * this runs.
     */
    public void showAllVideos() {
        selectFolder(0);
        refreshVisible();
    }

    public void refreshVisible() {
        this.filterText = null;
        this.visibleVideos.clear();
        this.visibleVideos.addAll(this.currentFolder.getItems());
        postUpdate();
    }

    /**
     * With tail false a new record goes to the front of its group and of allVideos; a known path
     * returns the existing record refreshed. It enters the visible list only when all videos are
     * shown or it lives in the shown folder, and the contains check keeps a known record from
     * appearing twice.
     */
    public void addNewVideo(String path) {
        AudioFile a = resolveVideo(new File(path), path, false);
        if (a != null) {
            String pp = new File(a.getPath()).getParentFile().getAbsolutePath();
            if (!visibleVideos.contains(a) && (currentFolderIndex == 0 || currentFolder.getPath().equals(pp))) {
                visibleVideos.add(0, a);
            }
            postUpdate();
        }
    }

    /**
     * An empty list triggers a full reload. Each resolved file marks its own group and group 0 as
     * unsorted (-1) so they are re-sorted on their next selection. Example: with /sdcard/Movies
     * shown, /sdcard/DCIM/a.mp4 is skipped for notification; a file in /sdcard/Movies sets
     * needNotify, which re-sorts the current group and reapplies the keyword, rebuilding the
     * visible list.
     */
    public void addNewFiles(List<String> paths) {
        if (paths.isEmpty()) {
            reload();
            return;
        }
        boolean needNotify = false;
        for (String path : paths) {
            File file = new File(path);
            AudioFile a = resolveVideo(file, path, true);
            if (a == null) continue;
            String directory = file.getParentFile().getAbsolutePath();
            Integer groupIdx = folderIndex.get(directory);
            if (groupIdx != null) folders.get(groupIdx).setSortOrder(-1);
            folders.get(0).setSortOrder(-1);
            if ((currentFolder.getItems() != allVideos && !directory.equals(currentFolder.getPath()))) {
                continue;
            }
            needNotify = true;
        }
        if (needNotify) {
            sortList(currentFolder.getItems(), this.sortOrder);
            currentFolder.setSortOrder(this.sortOrder);
            setKeyword(this.filterText);
        }
    }

    /**
     * Each list loses only its first record with this path. The folder group stays in folders even
     * when emptied, so the indices in folderIndex keep pointing at the right groups.
     */
    public void removeFile(File file) {
        String path = file.getAbsolutePath();
        knownPaths.remove(path);
        removeByPath(allVideos, path);
        removeByPath(visibleVideos, path);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            ArrayList<AudioFile> list = null;
            String parentPath = parentFile.getAbsolutePath();
            Integer idx = folderIndex.get(parentPath);
            if (idx != null) {
                int i = idx;
                // Guards against an index that no longer fits the folders list.
                if (i < folders.size()) {
                    AudioGroup g = folders.get(i);
                    if (g != null) list = g.getItems();
                }
            }
            if (list != null) {
                removeByPath(list, path);
            }
        }
        postUpdate();
    }

    /**
     * The record is changed in place, so every list holding that same object sees the new path and
     * name; only the first match is updated.
     */
    void updatePath(String path, String newPath, String newTitle) {
        for (AudioFile a : allVideos) {
            if (a.getPath().equals(path)) {
                a.setPath(newPath);
                a.setName(newTitle);
                knownPaths.remove(path);
                knownPaths.add(newPath);
                return;
            }
        }
    }

    public void reload() {
        EventBus.post(this, KEY_RELOAD);
    }

    /**
     * Each id is found by a linear scan of allVideos; ids not present are skipped, and an empty
     * list triggers a full reload.
     */
    public void removeByIds(List<Long> ids) {
        if (ids.isEmpty()) {
            reload();
            return;
        }
        boolean needNotify = false;
        for (long id : ids) {
            AudioFile a = null;
            for (AudioFile b : allVideos) {
                if (id == b.getId()) {
                    a = b;
                    break;
                }
            }
            if (a == null) continue;
            allVideos.remove(a);
            knownPaths.remove(a.getPath());
            // Folders are keyed by the parent directory of each video
            String directory = new File(a.getPath()).getAbsoluteFile().getParent();
            Integer idx = folderIndex.get(directory);
            if (idx != null) folders.get(idx).getItems().remove(a);
            // The visible list is only touched, and listeners only told, when the removed video
            // belongs to the current view.
            if ((currentFolder.getItems() == allVideos || currentFolder.getPath().equals(directory))) {
                visibleVideos.remove(a);
                needNotify = true;
            }
        }
        if (needNotify) postUpdate();
    }

    /**
     * A null or empty value shows every item of the current group; otherwise matching is a
     * case-sensitive substring test on the name.
     */
    public void setKeyword(String value) {
        if (isReady()) EventBus.postObject(this, KEY_FILTER, value);
    }

    public void setPathFilter(PathFilter filter) {
        this.pathFilter = filter;
    }

    /**
     * Only the first call before loading finishes posts the asynchronous scan; returning this
     * allows chaining.
     */
    public VideoManager load() {
        if (!isLoaded() && !scanRequested) {
            scanRequested = true;
            EventBus.postAsync(this, KEY_DIRECT_LOAD);
        }
        return this;
    }

    public void setSortOrder(int sortOrder) {
        // The visible list and the current group, recorded with its order so a search or reload
        // keeps it, are sorted now. Other groups are sorted when they are next selected.
        sortList(visibleVideos, sortOrder);
        sortList(currentFolder.getItems(), sortOrder);
        currentFolder.setSortOrder(sortOrder);
        postUpdate();
        this.sortOrder = sortOrder;
        // Stored under the key that KEY_DIRECT_LOAD reads on the first load.
        PreferenceStore.getInstance().setInt("k_lv_sort_by", sortOrder);
    }

    /**
     * Each selected video's selected index equals its position in selectedVideos. Example: with A
     * at 0, B at 1 and C at 2, toggling B gives A at 0 and C at 1.
     */
    public void toggleSelection(int position) {
        AudioFile a = getVisibleAt(position);
        if (a == null) return;
        if (a.getSelectedIndex() == -1) {
            if (pathFilter == null || !pathFilter.accept(a.getPath())) {
                a.setSelectedIndex(selectedVideos.size());
                selectedVideos.add(a);
            }
        } else {
            a.setSelectedIndex(-1);
            selectedVideos.remove(a);
            for (int i = 0; i < selectedVideos.size(); i++) {
                selectedVideos.get(i).setSelectedIndex(i);
            }
        }
        postUpdate();
    }

    public String getCurrentFolderName() {
        return currentFolder.getName();
    }

    public AudioFile getVisibleItem(int index) {
        if (index < 0) return null;
        if (index < visibleVideos.size()) return visibleVideos.get(index);
        return null;
    }

    public AudioFile getVisibleAt(int index) {
        if (index < 0) return null;
        ArrayList<AudioFile> list = visibleVideos;
        if (list != null && index < list.size()) return list.get(index);
        return null;
    }

    /**
     * Returns 0 while a scan or reload runs, so views show nothing until the lists are rebuilt.
     */
    public int getVisibleCount() {
        return isReady() ? visibleVideos.size() : 0;
    }

    public int getSelectedCount() { return selectedVideos.size(); }

    public ArrayList<AudioFile> getSelectedVideos() { return selectedVideos; }

    public int getSortOrder() { return sortOrder; }

    public ArrayList<AudioGroup> getFolders() {
        // Callers get null before the first scan finishes and during a reload.
        return isReady() ? folders : null;
    }

    @Override
    public void onMessage(int type, int arg1, int arg2, Object extra) {
        switch (type) {
            case KEY_SELECT_FOLDER:
                // Selecting the folder already shown changes nothing, not even the filtered list.
                if (currentFolderIndex != arg1) {
                    if (arg1 < folders.size()) {
                        AudioGroup f = folders.get(arg1);
                        if (f != null) {
                            currentFolder = f;
                            currentFolderIndex = arg1;
                            visibleVideos.clear();
                            // Listeners are told twice: first with the emptied list, then with the
                            // new group's items.
                            postUpdate();
                            // Lazy sort: a group still at -1 or sorted by another order is sorted
                            // now. Example: a directory group made during the scan has -1, so with
                            // sortOrder 0 it is sorted by size here.
                            if (sortOrder != f.getSortOrder()) {
                                sortList(f.getItems(), sortOrder);
                                f.setSortOrder(sortOrder);
                            }
                            visibleVideos.addAll(f.getItems());
                            postUpdate();
                        }
                    }
                }
                break;
            case KEY_FILTER:
                filterText = (String) extra;
                ArrayList<AudioFile> list = currentFolder.getItems();
                visibleVideos.clear();
                if (TextUtils.isEmpty(filterText)) {
                    visibleVideos.addAll(list);
                } else {
                    for (AudioFile audio : list) {
                        if (audio.getName().contains(filterText)) {
                            visibleVideos.add(audio);
                        }
                    }
                }
                postUpdate();
                break;
            case KEY_DIRECT_LOAD:
                // The stored order is read only before the first load, so a reload keeps the order
                // already in memory.
                if (!loaded) {
                    sortOrder = PreferenceStore.getInstance().getInt("k_lv_sort_by", 0);
                    currentFolder.setSortOrder(sortOrder);
                }
                loading = true;
                scanMediaStore();
                loaded = true;
                scanRequested = false;
                loading = false;
                postUpdate();
                break;
            case KEY_RELOAD:
                // Selection is cleared because reset drops the old records; loading stays true so
                // isReady fails until the new scan finishes, and refreshVisible shows the emptied
                // group meanwhile.
                clearSelection();
                loading = true;
                reset();
                refreshVisible();
                EventBus.postAsync(this, KEY_DIRECT_LOAD);
                break;
            case KEY_POST_UPDATE:
                for (Listener l : listeners) {
                    if (l != null) l.onChanged();
                }
                break;
        }
    }

    // ————— 扫描 MediaStore —————
    private void scanMediaStore() {
        // All columns of every external video row are queried, with no selection and default
        // order.
        Cursor c = App.instance.getApplicationContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (c == null) return;
        try {
            // 从后往前遍历 MediaStore 结果
            c.moveToLast();
            while (!c.isBeforeFirst()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (!TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    // Only files that still exist and whose name ends with .mp4 in any letter case
                    // are kept.
                    if (f.exists() && f.getName().toLowerCase().endsWith(".mp4")) {
                        AudioFile a = addFile(f, true);
                        if (a != null) {
                            // Duration is optional, read only when the column exists, while the
                            // _ID column must exist or the lookup throws.
                            int durCol = c.getColumnIndex(MediaStore.Video.Media.DURATION);
                            if (durCol != -1) a.setDuration(c.getInt(durCol));
                            a.setId(c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        }
                    }
                }
                c.moveToPrevious();
            }
        } finally {
            c.close();
        }

        // The final order comes from this sort, not from the cursor order. The visible list is
        // the whole library, once, even after a second load.
        sortList(allVideos, sortOrder);
        visibleVideos.clear();
        visibleVideos.addAll(allVideos);
    }

    /**
     * Returns null for a path already known, or when addVideo finds the file missing; in that
     * second case the path is still recorded as known.
     */
    private AudioFile addFile(File file, boolean tail) {
        String path = file.getAbsolutePath();
        if (knownPaths.contains(path)) return null;
        knownPaths.add(path);
        return addToFolder(folderIndex, folders, allVideos, file, tail);
    }

    /**
     * The new group's index is the folders size before it is appended, matching its position after
     * the add.
     */
    private AudioFile addToFolder(HashMap<String, Integer> folderIndex,
            ArrayList<AudioGroup> folders, ArrayList<AudioFile> all, File file, boolean tail) {
        ArrayList<AudioFile> list;
        String key = file.getParentFile().getAbsolutePath();
        if (folderIndex.containsKey(key)) {
            list = folders.get(folderIndex.get(key)).getItems();
        } else {
            // Files come in scan order, so the group is marked unsorted (-1) and sorted when it
            // is selected.
            AudioGroup g = new AudioGroup(key, -1);
            g.setVideo(true);
            list = g.getItems();
            folderIndex.put(key, folders.size());
            folders.add(g);
        }
        AudioFile audio = addVideo(list, file.getAbsolutePath(), tail);
        if (audio != null) {
            if (tail) {
                all.add(audio);
            } else {
                all.add(0, audio);
            }
        }
        return audio;
    }

    /**
     * The record takes its name from the file name with extension, size in bytes and modified time
     * in milliseconds; tail chooses append or prepend.
     */
    private AudioFile addVideo(ArrayList<AudioFile> list, String path, boolean tail) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        AudioFile a = new AudioFile();
        a.setPath(path);
        a.setName(f.getName());
        a.setSize(f.length());
        a.setDateModified(f.lastModified());
        if (tail) {
            list.add(a);
        } else {
            list.add(0, a);
        }
        return a;
    }

    /**
     * Example: sizes 5, 20 and 10 become 20, 10, 5 under order 0; under order 1 names are compared
     * with String.compareTo, so uppercase sorts before lowercase.
     */
    private void sortList(List<AudioFile> list, int sortOrder) {
        switch (sortOrder) {
            case 1:
                sortByName(list);
                break;
            default:
                sortBySize(list);
                break;
        }
    }

    private void sortByName(List<AudioFile> list) {
        Collections.sort(list, (o1, o2) -> compareByName(o1, o2));
    }

    /**
     * Null entries sort after all others.
     */
    private static int compareByName(AudioFile o1, AudioFile o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        return o1.getName().compareTo(o2.getName());
    }

    private void sortBySize(List<AudioFile> list) {
        Collections.sort(list, (o1, o2) -> compareBySize(o1, o2));
    }

    private static int compareBySize(AudioFile o1, AudioFile o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        // The arguments are reversed so larger files come first.
        return Long.compare(o2.getSize(), o1.getSize());
    }

    private AudioFile findByPath(String path) {
        // Linear scan of allVideos for the first record with an equal path, done while holding the
        // allVideos lock.
        synchronized (allVideos) {
            for (AudioFile audio : allVideos) {
                if (audio.getPath().equals(path)) {
                    return audio;
                }
            }
        }
        return null;
    }

    private void removeByPath(ArrayList<AudioFile> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (path.equals(list.get(i).getPath())) {
                list.remove(i);
                break;
            }
        }
    }

    // Adds a new file, or refreshes the record already known for that path.
    private AudioFile resolveVideo(File file, String path, boolean tail) {
        AudioFile fromFile = addFile(file, tail);
        if (fromFile != null) {
            // An id of -1 means the MediaStore has no row for the path yet, so the record keeps
            // its default id.
            long id = MediaStoreUtils.queryMediaId(path, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (id != -1) fromFile.setId(id);
            return fromFile;
        }
        AudioFile fromMedia = findByPath(path);
        // For an already known path, duration and size are refreshed in place. Null is returned
        // only when the path is neither new nor found.
        if (fromMedia != null) {
            // Duration comes from MediaUtils.getAudioDuration applied to the video path, and size
            // from the file as it is now.
            fromMedia.setDuration(MediaUtils.getAudioDuration(path));
            fromMedia.setSize(file.length());
        }
        return fromMedia;
    }
}
