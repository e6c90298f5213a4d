/*
 * Keeps the in-memory lists of audio and video files found on external storage, newest first,
 * together with the user's multi-selection, as a single shared instance. Scans are requested with
 * messages 1 and 2, which EventBus posts to a worker thread, and every change ends in message 3 on
 * the main thread, which calls each RefreshListener. Files reported later by the media store are
 * merged in only after the matching scan has finished. Renames and deletions update the lists
 * first and then pass the change on to AudioLibrary or VideoManager, PlaybackManager and the
 * MediaStore.
 */
package app.audio2;

import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.download.EventBus;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;

import com.solvavan.supersound.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model.AudioFile;

public class MediaManager implements EventBus.Callback {
    private final ArrayList<AudioFile> videos = new ArrayList<>();
    private final ArrayList<AudioFile> audios = new ArrayList<>();
    /**
     * Holds file names, not paths, seen during the current scan pass, so a name found in a second
     * folder is skipped; it is cleared after each pass.
     */
    private final HashSet<String> scannedNames = new HashSet<>();
    /**
     * Holds the selected items in selection order; each item's selectedIndex matches its position
     * here.
     */
    private final ArrayList<AudioFile> selection = new ArrayList<>();
    private final ArrayList<RefreshListener> refreshListeners = new ArrayList<>();
    /**
     * A scanning flag stops a second request while a scan is in flight, and a done flag makes each
     * scan run once for the life of the instance.
     */
    private final AtomicBoolean audioScanDone = new AtomicBoolean(false);
    private final AtomicBoolean audioScanning = new AtomicBoolean(false);
    private final AtomicBoolean videoScanDone = new AtomicBoolean(false);
    private final AtomicBoolean videoScanning = new AtomicBoolean(false);
    /**
     * Set by setReady and cleared by clearSelection; it is only read through isReady.
     */
    private boolean ready;

    private MediaManager() {}

    // ==================== Private Methods ====================

    private void delete(AudioFile file, boolean isAudio) {
        // The item leaves the lists only if the file was really deleted from disk.
        if (file == null) return;
        if (new File(file.getPath()).delete()) {
            removeItem(file, isAudio);
        }
    }

    private static AudioFile addFile(List<AudioFile> list, String path, boolean append) {
        if (path == null) return null;
        File file = new File(path);
        // Returns null for a null path, a missing file, or one under 50 bytes, so such files never
        // enter a list.
        if (!file.exists() || file.length() < 50) return null;
        // The worker thread's scan and the main thread both add, so the list is held while it is
        // searched and changed.
        synchronized (list) {
            // Update existing
            for (int i = 0; i < list.size(); i++) {
                AudioFile existing = list.get(i);
                // An existing entry with the same path is refreshed in place rather than added
                // twice.
                if (path.equals(existing.getPath())) {
                    existing.setDuration(MediaUtils.getAudioDuration(path));
                    existing.setSize(file.length());
                    return existing;
                }
            }
            // Create new
            AudioFile item = new AudioFile();
            item.setPath(path);
            item.setName(file.getName());
            item.setSize(file.length());
            item.setDateModified(file.lastModified());
            // Scan results are appended and then sorted, while files added by the app go to the
            // front.
            if (append) list.add(item);
            else list.add(0, item);
            return item;
        }
    }

    private static boolean addNewFiles(List<AudioFile> list, List<String> paths, String targetDir) {
        if (paths.isEmpty()) return false;
        boolean changed = false;
        for (String path : paths) {
            // Only paths under the target folder are accepted; the result is true if at least one
            // file was added or refreshed.
            if (path.startsWith(targetDir)) {
                changed |= addFile(list, path, true) != null;
            }
        }
        return changed;
    }

    private static boolean removeMissing(List<AudioFile> list) {
        boolean changed = false;
        // Walking backwards keeps the indices that are still to be visited valid after a removal.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!new File(list.get(i).getPath()).exists()) {
                list.remove(i);
                changed = true;
            }
        }
        return changed;
    }

    private void scanAudioFolders() {
        File scanned = new File(Environment.getExternalStorageDirectory(), "super_sound/sound/");
        // The music folder is scanned before the app's sound folder, so a file name found in both
        // is kept from the music folder.
        scanDirectory(FileUtils.getMusicDir().getAbsolutePath(), 3);
        scanDirectory(scanned.getAbsolutePath(), 3);
        sortList(audios);
        scannedNames.clear();
    }

    private void scanVideoFolders() {
        scanDirectory(FileUtils.getMoviesDir().getAbsolutePath(), 3);
        sortList(videos);
        scannedNames.clear();
    }

    private static int compareByDate(AudioFile a, AudioFile b) {
        if (a == null && b == null) return 0;
        if (a == null) return 1;
        if (b == null) return -1;
        // Newer files come first and null entries last; dates 100 and 200 sort as 200, then 100.
        return Long.compare(b.getDateModified(), a.getDateModified());
    }

    private void scanDirectory(String dirPath, int depth) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                String lowerName = name.toLowerCase();
                // The name check is case-sensitive, while the extension checks below use the
                // lower-cased name.
                if (scannedNames.contains(name)) continue;
                scannedNames.add(name);
                // A .mp4 file goes to the video list whatever folder it is in, and other audio
                // extensions go to the audio list.
                if (lowerName.endsWith(".mp4")) {
                    addFile(videos, file.getAbsolutePath(), true);
                } else if (MediaUtils.isAudioPath(lowerName)) {
                    addFile(audios, file.getAbsolutePath(), true);
                }
            } else if (file.isDirectory() && depth > 0) {
                scanDirectory(file.getAbsolutePath(), depth - 1);
            }
        }
    }

    private void renameViaMediaStore(boolean isAudio, AudioFile audioFile, Runnable onFailure,
                                     String oldPath, Runnable callback) {
        // After a MediaStore rename, the real new path is read back from MediaStore by the item's
        // id instead of trusting the requested path.
        String newPath = isAudio
                ? MediaStoreUtils.queryMediaPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioFile.getId())
                : MediaStoreUtils.queryMediaPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, audioFile.getId());
        if (TextUtils.isEmpty(newPath)) {
            EventBus.getMainHandler().post(onFailure);
            return;
        }
        File newFile = new File(newPath);
        if (!newFile.exists()) {
            EventBus.getMainHandler().post(onFailure);
            return;
        }
        updatePath(audioFile, oldPath, newPath, newFile.getName(), isAudio);
        EventBus.getMainHandler().post(callback);
    }

    /**
     * Runs on a worker thread; the file is renamed on disk first, and MediaStore is told only
     * after memory is updated and success is posted.
     */
    private void renameFile(File oldFile, File newFile, Runnable onFailure, AudioFile audioFile,
                            String oldPath, String newPath, boolean isAudio,
                            Runnable callback, String mediaType) {
        if (!oldFile.renameTo(newFile)) {
            EventBus.getMainHandler().post(onFailure);
            return;
        }
        updatePath(audioFile, oldPath, newPath, newFile.getName(), isAudio);
        EventBus.getMainHandler().post(callback);
        MediaStoreUtils.renameMedia(App.instance, audioFile.getId(), oldPath, newPath, mediaType,
                (int) audioFile.getDuration(), null);
    }

    private void notifyDeleted(AudioFile file, boolean isAudio) {
        if (isAudio) {
            // Only audio entries are removed from playback; videos need no such step.
            PlaybackManager.getInstance().removeTrack(file);
        }
    }

    private void updatePath(AudioFile audioFile, String oldPath, String newPath,
                            String newName, boolean isAudio) {
        // The AudioFile is changed in place so lists and the selection keep the same object.
        audioFile.setPath(newPath);
        audioFile.setName(newName);
        notifyChanged();
        if (isAudio) {
            AudioLibrary.getInstance().onFileRenamed(oldPath, newPath, newName);
        } else {
            VideoManager.getInstance().load().updatePath(oldPath, newPath, newName);
        }
    }

    /**
     * selectedIndex -1 means not selected. Otherwise it equals the item's position in selection.
     * After a removal, indices are renumbered so they stay 0..n-1. For example, with A=0, B=1,
     * C=2, removing B gives A=0, C=1.
     */
    private void toggleSelection(int position, ArrayList<AudioFile> list) {
        // Out-of-range positions are ignored without a notification.
        if (position < 0 || position >= list.size()) return;
        AudioFile file = list.get(position);
        if (file.getSelectedIndex() == -1) {
            file.setSelectedIndex(selection.size());
            selection.add(file);
        } else {
            file.setSelectedIndex(-1);
            selection.remove(file);
            for (int i = 0; i < selection.size(); i++) {
                selection.get(i).setSelectedIndex(i);
            }
        }
        notifyChanged();
    }

    /**
     * Appends every item with selectedIndex set to its list position. These match positions in
     * selection only if selection was empty beforehand.
     */
    private void indexList(ArrayList<AudioFile> list) {
        for (int i = 0; i < list.size(); i++) {
            AudioFile file = list.get(i);
            selection.add(file);
            file.setSelectedIndex(i);
        }
        notifyChanged();
    }

    private void sortList(ArrayList<AudioFile> list) {
        synchronized (list) {
            // Sorts under the same lock that addFile takes, so a concurrent add does not change
            // the list during the sort.
            Collections.sort(list, (a, b) -> compareByDate(a, b));
        }
    }

    public static MediaManager getInstance() {
        return Holder.INST;
    }

    public int getSelectedCount() {
        return selection.size();
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (AudioFile file : selection) paths.add(file.getPath());
        return paths;
    }

    public ArrayList<AudioFile> getSelected() {
        // Returns the live selection list, not a copy.
        return selection;
    }

    public int getVideoCount() {
        return videos.size();
    }

    public AudioFile getVideo(int position) {
        if (position < 0) return null;
        return videos.get(position);
    }

    public boolean isScanned(boolean isAudio) {
        return isAudio ? audioScanDone.get() : videoScanDone.get();
    }

    public boolean isReady() {
        return ready;
    }

    public void notifyChanged() {
        // Message 3 reaches onMessage on the main thread, where the refresh listeners are called.
        EventBus.postToMain(this, 3);
    }

    /**
     * Removes the entry from memory, the library, MediaStore and playback without deleting the
     * file on disk.
     */
    public void removeItem(AudioFile audioFile, boolean isAudio) {
        File file = new File(audioFile.getPath());
        if (isAudio) {
            audios.remove(audioFile);
            AudioLibrary.getInstance().onFileRemoved(file);
            MediaStoreUtils.deleteMediaByPaths("audio/*", App.instance, audioFile.getPath());
        } else {
            videos.remove(audioFile);
            VideoManager.getInstance().load().removeFile(file);
            MediaStoreUtils.deleteMediaByPaths("video/*", App.instance, audioFile.getPath());
        }
        notifyDeleted(audioFile, isAudio);
        notifyChanged();
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void removeAllSelected(boolean isAudio) {
        for (AudioFile file : selection) removeItem(file, isAudio);
        selection.clear();
        notifyChanged();
    }

    public void rename(AudioFile audioFile, String newName, boolean isAudio,
                       Runnable onSuccess, Runnable onFailure) {
        File oldFile = new File(audioFile.getPath());
        // If the old file is gone, neither callback is called.
        if (!oldFile.exists()) return;
        // The new name is given without an extension; the current file's extension is appended in
        // lower case.
        File newFile = new File(oldFile.getParentFile(), newName + FileUtils.getExtensionLower(audioFile.getName()));
        if (newFile.exists()) {
            // A name clash calls onFailure at once on the caller's thread.
            onFailure.run();
            return;
        }
        String oldPath = audioFile.getPath();
        String newPath = newFile.getAbsolutePath();
        String mediaType = isAudio ? "audio/*" : "video/*";
        // From Android 11 on, the rename goes through MediaStore and the result is read back
        // afterwards; older versions rename the file directly on a worker thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MediaStoreUtils.renameMedia(App.instance, audioFile.getId(), oldPath, newPath, mediaType,
                    (int) audioFile.getDuration(), () -> renameViaMediaStore(isAudio, audioFile, onFailure, oldPath, onSuccess));
        } else {
            TaskExecutor.getInstance().execute(() ->
                    renameFile(oldFile, newFile, onFailure, audioFile, oldPath, newPath, isAudio, onSuccess, mediaType));
        }
    }

    public void indexAudios() { indexList(audios); }

    public void indexVideos() { indexList(videos); }

    public void toggleAudio(int position) { toggleSelection(position, audios); }

    public void toggleVideo(int position) { toggleSelection(position, videos); }

    public void scanAudio() {
        // A repeat call after the scan is done, or while it runs, does nothing.
        if (audioScanDone.get() || audioScanning.get()) return;
        audioScanning.set(true);
        EventBus.postToWorker(this, 1);
    }

    public void scanVideo() {
        if (videoScanDone.get() || videoScanning.get()) return;
        videoScanning.set(true);
        EventBus.postToWorker(this, 2);
    }

    public void setReady() {
        ready = true;
        notifyChanged();
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 1:
                scanAudioFolders();
                audioScanDone.set(true);
                audioScanning.set(false);
                notifyChanged();
                break;
            case 2:
                File scoped = new File(Environment.getExternalStorageDirectory(), "super_sound/sound/");
                String moviesDir = FileUtils.getMoviesDir().getAbsolutePath();
                String musicDir = FileUtils.getMusicDir().getAbsolutePath();
                // Before the movies folder is scanned, the app's sound folder is passed to
                // FileUtils.splitFilesByType with the movies and music folders and the .mp4
                // extension.
                FileUtils.splitFilesByType(scoped.getAbsolutePath(), moviesDir, musicDir, true, false, ".mp4");
                scanVideoFolders();
                videoScanDone.set(true);
                videoScanning.set(false);
                notifyChanged();
                break;
            case 3:
                for (RefreshListener listener : refreshListeners) {
                    // Null listeners are skipped instead of failing the whole refresh.
                    if (listener != null) listener.refresh();
                }
                break;
        }
    }

    public void onAudioInserted(List<String> paths) {
        // Before the first scan has finished, inserts are ignored, since the scan reads the folder
        // itself.
        if (!audioScanDone.get()) return;
        if (addNewFiles(audios, paths, FileUtils.getMusicDir().getAbsolutePath())) {
            sortList(audios);
            notifyChanged();
        }
    }

    /**
     * Notifies even when addFile rejected the path.
     */
    public void addAudio(String path) { addFile(audios, path, false); notifyChanged(); }

    public void addAudios(ArrayList<String> paths) {
        if (paths == null) return;
        for (String path : paths) addFile(audios, path, false);
        notifyChanged();
    }

    public void addVideo(String path) { addFile(videos, path, false); notifyChanged(); }

    public void addRefreshListener(RefreshListener listener) { refreshListeners.add(listener); }

    public void onVideoInserted(List<String> paths) {
        if (!videoScanDone.get()) return;
        if (addNewFiles(videos, paths, FileUtils.getMoviesDir().getAbsolutePath())) {
            sortList(videos);
            notifyChanged();
        }
    }

    public void pruneAudio() {
        // Pruning waits for the first scan, so a list that is still being filled is left alone.
        if (!audioScanDone.get()) return;
        if (removeMissing(audios)) notifyChanged();
    }

    public void removeMissingVideos() {
        if (!videoScanDone.get()) return;
        if (removeMissing(videos)) notifyChanged();
    }

    public void deleteItem(AudioFile file, boolean isAudio) { delete(file, isAudio); }

    public void deleteAll(boolean isAudio) {
        for (AudioFile file : selection) {
            delete(file, isAudio);
            // The selected index is reset whether or not the file was deleted.
            file.setSelectedIndex(-1);
        }
        selection.clear();
        notifyChanged();
    }

    /**
     * Matches by exact path and stops at the first match; a file already gone from disk counts as
     * deleted, but a failed delete leaves the entry in place.
     */
    void removeFile(File file, boolean isAudio) {
        if (file == null) return;
        ArrayList<AudioFile> list = isAudio ? audios : videos;
        String targetPath = file.getPath();
        for (int i = 0; i < list.size(); i++) {
            AudioFile existing = list.get(i);
            if (!targetPath.equals(existing.getPath())) continue;
            if (!file.exists() || file.delete()) {
                list.remove(i);
                notifyDeleted(existing, isAudio);
                notifyChanged();
                String mediaType = isAudio ? "audio/*" : "video/*";
                MediaStoreUtils.deleteMediaByPaths(mediaType, App.instance, targetPath);
            }
            break;
        }
    }

    public void clearSelection() {
        // Clearing the selection also clears the ready flag.
        ready = false;
        for (AudioFile file : selection) file.setSelectedIndex(-1);
        selection.clear();
        notifyChanged();
    }

    public int getAudioCount() {
        return audios.size();
    }

    public AudioFile getAudio(int position) {
        if (position < 0 || position >= audios.size()) return null;
        return audios.get(position);
    }

    public ArrayList<AudioFile> getAudios() {
        return audios;
    }

    public ArrayList<AudioFile> getTop(int limit, boolean isAudio) {
        ArrayList<AudioFile> result = new ArrayList<>();
        ArrayList<AudioFile> source = isAudio ? audios : videos;
        // Returns the first limit entries, which are the newest after a sort; a limit of zero or
        // less gives an empty list.
        for (int i = 0; i < Math.min(limit, source.size()); i++) {
            result.add(source.get(i));
        }
        return result;
    }

    // ==================== Inner Classes ====================

    private static class Holder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is created
         * then, once.
         */
        private static final MediaManager INST = new MediaManager();
    }

    public interface RefreshListener {
        void refresh();
    }
}
