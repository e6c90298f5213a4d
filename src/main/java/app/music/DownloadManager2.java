/*
 * Queues music downloads, runs at most three at a time through FileDownloader, and persists tasks
 * through TaskDao. Active tasks live in tasks and finished ones in downloaded, both keyed by item
 * id; idByPath maps a download URL back to its id for the downloader's callbacks. Database work is
 * posted as numbered EventBus messages through postToWorker and listener notifications through the
 * main-side calls, and all of them arrive in onMessage. start must run first: it creates the DAO
 * and triggers the load (code 0), whose result (code 8) refills the maps and schedules waiting
 * tasks.
 */
package app.music;

import android.content.Context;
import android.util.SparseArray;

import app.core2.AppCore;
import app.download.EventBus;
import app.download.FileDownloader;
import app.download.TaskExecutor;
import app.download.db.TaskDao;
import app.model.DownloadTask;
import app.model.MusicItem;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager2 implements EventBus.Callback, FileDownloader.DownloadListener {

    private static final DownloadManager2 INSTANCE;

    /**
     * Holds active tasks by id, waiting (1) or running (2). SparseArray keeps them in ascending id
     * order, so scheduleTasks favours lower ids.
     */
    private final SparseArray<DownloadTask> tasks;
    /**
     * Holds finished tasks (status 4) by id. Their path is the local file, set in onComplete, not
     * the URL.
     */
    private final SparseArray<DownloadTask> downloaded;
    private final ArrayList<ListChangeListener> listChangeListeners;
    private final ArrayList<TaskListener> taskListeners;
    private final ArrayList<ItemListener> itemListeners;

    private File downloadDir;
    private File tempDir;
    private TaskDao database;
    private FlushListener flushListener;

    private final int maxConcurrent;

    /**
     * An entry is added when a transfer starts and removed when it completes, fails or is
     * cancelled, so downloader callbacks for an unknown URL are ignored.
     */
    private final HashMap<String, Integer> idByPath;

    private final FileDownloader downloader;


    /**
     * The temporary file name depends only on the id, so each task has a single partial file. The
     * dispatched update persists the running status that scheduleTasks has just set.
     */
    private void startDownload(DownloadTask task) {
        int id = task.getId();
        String path = task.getPath();
        File temFile = new File(this.tempDir, "tem_" + id + ".tmp");
        File bkFile = this.targetFile(id, task.getName(), this.downloader.getExtension(path));
        this.downloader.download(path, temFile, bkFile, this);
        this.idByPath.put(path, id);
        this.dispatchUpdate(task);
    }

    /**
     * getName drops any directory part of the title, which keeps the file inside downloadDir. For
     * example, title "../song" with ".mp3" becomes "song.mp3", and title ".." with no extension
     * for id 12 falls back to "12".
     */
    private File targetFile(int id, String name, String extension) {
        String fileName = new File(name + extension).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = id + extension;
        }
        return new File(this.downloadDir, fileName);
    }

    private void dispatchUpdate(DownloadTask task) {
        EventBus.postToWorker(this, 2, task);
    }

    /**
     * Cancels the transfer and forgets its URL but leaves the task in tasks. The update stores the
     * status the caller has just set.
     */
    private void deleteTask(DownloadTask task) {
        String path = task.getPath();
        this.downloader.cancel(path);
        this.idByPath.remove(path);
        this.dispatchUpdate(task);
    }

    private void dispatchDelete(DownloadTask task) {
        EventBus.postToWorker(this, 3, task);
    }

    /**
     * tempDir and downloadDir are the same dm folder under the app's files directory. The folder
     * is created asynchronously on TaskExecutor.
     */
    private void initDirs(Context context) {
        this.downloadDir = new File(context.getFilesDir(), "/dm/");
        this.tempDir = this.downloadDir;
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                if (!DownloadManager2.this.tempDir.exists()) {
                    DownloadManager2.this.tempDir.mkdirs();
                }
            }
        });
    }

    /**
     * The stored path is the item URL with the channel as appcode and type=download appended. The
     * same string later keys idByPath and is handed to the downloader.
     */
    private DownloadTask createTask(MusicItem item) {
        int id = item.getId();
        return new DownloadTask(id, item.getTitle(), 0, item.getSize(), item.getDuration(), 1, item.getFreeState(),
                item.getUrl().concat("?appcode=").concat(AppCore.getInstance().getChannel()).concat("&type=download"));
    }

    private void dispatchStart(DownloadTask task) {
        EventBus.postToMain(this, 4, task);
    }

    private void dispatchSync() {
        EventBus.sendToMain(this, 5);
    }

    private void dispatchRemove(DownloadTask task) {
        EventBus.postToMain(this, 6, task);
    }

    /**
     * Sends the flush notification (code 7), then posts a task update carrying null to the task
     * listeners.
     */
    private void restoreTasks() {
        EventBus.sendToMain(this, 7);
        this.dispatchStart(null);
    }

    // Status 1 waits, 2 runs: starts waiting tasks up to maxConcurrent and sends running ones beyond it back to waiting.
    private void scheduleTasks() {
        // For example, statuses 2, 1, 1, 1 in id order: the first counts as running and the next
        // two start. The fourth keeps waiting because running has reached 3. Past the limit, a
        // running task is cancelled and set back to waiting. Every pass ends with a list-change
        // notification, even when nothing changed.
        int running = 0;
        for (int i = 0; i < this.tasks.size(); i++) {
            DownloadTask task = this.tasks.valueAt(i);
            int status = task.getStatus();
            if (running < this.maxConcurrent) {
                if (status == 2) {
                    running++;
                } else if (status == 1) {
                    task.setStatus(2);
                    running++;
                    this.startDownload(task);
                }
            } else if (status == 2) {
                task.setStatus(1);
                this.deleteTask(task);
            }
        }
        this.dispatchSync();
    }

    public void removeTaskListener(TaskListener listener) {
        this.taskListeners.remove(listener);
    }

    public void removeListChangeListener(ListChangeListener listener) {
        this.listChangeListeners.remove(listener);
    }

    public void removeItemListener(ItemListener listener) {
        this.itemListeners.remove(listener);
    }

    /**
     * Can be called again: later calls only give the DAO a new soft context reference, so the load
     * (code 0) happens once.
     */
    public void start(Context context) {
        if (this.downloadDir == null) {
            this.initDirs(context);
        }
        SoftReference<Context> reference = new SoftReference<>(context);
        TaskDao dao = this.database;
        if (dao == null) {
            this.database = new TaskDao(reference);
            EventBus.sendToWorker(this, 0);
        } else {
            dao.setContextRef(reference);
        }
    }

    @Override
    public void onStart(String path, int arg1, int arg2) {
    }

    @Override
    public void onFailure(String path, String message) {
        // A failed task is removed outright and deleted from the database, which frees a slot for
        // scheduleTasks. URLs not in idByPath, such as cancelled ones, are ignored.
        Integer id = this.idByPath.remove(path);
        if (id != null) {
            DownloadTask task = this.tasks.get(id);
            if (task != null) {
                this.tasks.remove(id);
                this.dispatchDelete(task);
                this.scheduleTasks();
            }
        }
    }

    // Event codes: 0 load from database, 1 insert, 2 update, 3 delete, 4-7 listener notifications,
    // 8 fill the maps with the loaded tasks.
    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        // Until start has created the DAO, every code is dropped here, including listener
        // notifications.
        if (this.database == null) {
            return;
        }
        switch (what) {
            case 2:
                if ((obj instanceof DownloadTask)) {
                    this.database.update(((DownloadTask) obj));
                }
                return;
            case 1:
                if ((obj instanceof DownloadTask)) {
                    this.database.insert(((DownloadTask) obj));
                }
                return;
            case 3:
                if ((obj instanceof DownloadTask)) {
                    this.database.delete(((DownloadTask) obj));
                }
                return;
            case 7:
                if (this.flushListener != null) {
                    this.flushListener.onFlush();
                }
                return;
            case 6:
                // A null object is passed through to the item listeners as null.
                DownloadTask removedTask = null;
                if (obj != null) {
                    removedTask = ((DownloadTask) obj);
                }
                for (int i = 0; i < this.itemListeners.size(); i++) {
                    DownloadManager2.ItemListener listener = this.itemListeners.get(i);
                    if (listener != null) {
                        listener.onItemChanged(removedTask);
                    }
                }
                return;
            case 4:
                DownloadTask updatedTask = null;
                if (obj != null) {
                    updatedTask = ((DownloadTask) obj);
                }
                for (int i = 0; i < this.taskListeners.size(); i++) {
                    DownloadManager2.TaskListener listener = this.taskListeners.get(i);
                    if (listener != null) {
                        listener.onTaskUpdated(updatedTask);
                    }
                }
                return;
            case 5:
                for (int i = 0; i < this.listChangeListeners.size(); i++) {
                    DownloadManager2.ListChangeListener listener = this.listChangeListeners.get(i);
                    if (listener != null) {
                        listener.onListChanged();
                    }
                }
                return;
            case 0:
                // Finished tasks (status 4) are kept only if their local file still exists. The
                // maps are filled on the main thread (code 8).
                ArrayList<DownloadTask> loaded = new ArrayList<>();
                for (DownloadTask task : this.database.queryAll()) {
                    if (task.getStatus() != 4 || new File(task.getPath()).exists()) {
                        loaded.add(task);
                    }
                }
                EventBus.postToMain(this, 8, loaded);
                return;
            case 8:
                // Every other task returns to tasks with its stored status, except that running
                // ones wait again because their transfer did not survive.
                for (DownloadTask task : (ArrayList<DownloadTask>) obj) {
                    int status = task.getStatus();
                    int id = task.getId();
                    if (status == 4) {
                        this.downloaded.put(id, task);
                        continue;
                    }
                    if (status == 2) {
                        task.setStatus(1);
                    }
                    this.tasks.put(id, task);
                }
                // After the maps are filled, the flush and null task update are sent, then
                // scheduling starts up to three waiting tasks.
                this.restoreTasks();
                this.scheduleTasks();
                return;
            default:
                return;
        }
    }

    @Override
    public void onProgress(String path, int arg1, int arg2) {
    }

    @Override
    public void onComplete(String path, File file) {
        // On success the task moves from tasks to downloaded, and its URL is replaced by the
        // file's absolute path. deleteDownloaded matches on that path, and the next load checks
        // that it exists. A database update, a task-listener notification and a new scheduling
        // pass follow.
        Integer id = this.idByPath.remove(path);
        if (id != null) {
            DownloadTask task = this.tasks.get(id);
            if (task != null) {
                task.setStatus(4);
                task.setPath(file.getAbsolutePath());
                this.tasks.remove(id);
                this.downloaded.put(id, task);
                this.dispatchUpdate(task);
                this.dispatchStart(task);
                this.scheduleTasks();
            }
        }
    }

    public void addTaskListener(TaskListener listener) {
        this.taskListeners.add(listener);
    }

    public void addListChangeListener(ListChangeListener listener) {
        this.listChangeListeners.add(listener);
    }

    public void addItemListener(ItemListener listener) {
        this.itemListeners.add(listener);
    }

    /**
     * Searches downloaded linearly by local path and removes the first match. It then notifies
     * list and item listeners, and returns false when no finished task matches.
     */
    public boolean deleteDownloaded(String path) {
        for (int i = 0; i < this.downloaded.size(); ++i) {
            DownloadTask task = this.downloaded.valueAt(i);
            if (path.equals(task.getPath())) {
                this.downloaded.removeAt(i);
                this.dispatchSync();
                this.dispatchRemove(task);
                return true;
            }
        }
        return false;
    }

    public File getDownloadDir(Context context) {
        if (this.downloadDir == null) {
            this.initDirs(context);
        }
        return this.downloadDir;
    }

    public int getDownloadedCount() {
        return this.downloaded.size();
    }

    /**
     * The index follows ascending id order; an index out of range gives null instead of throwing.
     */
    public DownloadTask getDownloadedAt(int index) {
        if (index >= 0) {
            if (index < this.getDownloadedCount()) {
                return this.downloaded.valueAt(index);
            }
        }
        return null;
    }

    public DownloadTask getDownloadedById(int id) {
        return this.downloaded.get(id);
    }

    /**
     * Checks active tasks first, then finished ones. 0 means neither map knows the id.
     */
    public int getStatus(int id) {
        DownloadTask task = this.tasks.get(id);
        if (task == null) {
            task = this.downloaded.get(id);
        }
        if (task == null) {
            return 0;
        }
        return task.getStatus();
    }

    /**
     * An id already in tasks is ignored. A new task is scheduled, and may start at once, before
     * its insert (code 1) is posted.
     */
    public void addTask(MusicItem item) {
        int id = item.getId();
        if (this.tasks.indexOfKey(id) < 0) {
            DownloadTask task = this.createTask(item);
            this.tasks.put(id, task);
            this.scheduleTasks();
            EventBus.postToWorker(this, 1, task);
        }
    }

    private DownloadManager2() {
        super();
        this.tasks = new SparseArray<>();
        this.downloaded = new SparseArray<>();
        this.listChangeListeners = new ArrayList<>();
        this.taskListeners = new ArrayList<>();
        this.itemListeners = new ArrayList<>();
        this.idByPath = new HashMap<>();
        // The limit scheduleTasks compares against when it counts running tasks.
        this.maxConcurrent = 3;
        this.downloader = FileDownloader.getInstance();
    }

    public static DownloadManager2 getInstance() {
        return DownloadManager2.INSTANCE;
    }

    static {
        INSTANCE = new DownloadManager2();
    }

    /**
     * Called for code 7, which restoreTasks sends after stored tasks are loaded.
     */
    public interface FlushListener {

        void onFlush();
    }

    /**
     * Receives the finished task that deleteDownloaded removed.
     */
    public interface ItemListener {

        void onItemChanged(DownloadTask task);
    }

    /**
     * Told after every scheduling pass and after each removal from downloaded.
     */
    public interface ListChangeListener {

        void onListChanged();
    }

    /**
     * Receives a finished task from onComplete, or null after stored tasks are restored.
     */
    public interface TaskListener {

        void onTaskUpdated(DownloadTask task);
    }
}
