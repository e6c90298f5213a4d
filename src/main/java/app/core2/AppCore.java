/*
 * Process-wide hub that routes UI callbacks and download updates to whichever listener was
 * registered last in each of four listener lists, and keeps a stack of live activities. Each list
 * acts as a stack: add appends, remove drops the first equal entry, and dispatch goes only to the
 * last element, so earlier listeners receive nothing while a newer one is registered. init must
 * run first: it stores app metadata, starts the cache and download managers, and registers this
 * core for download task updates, which then reach the top overlay. getChannel and getLanguage
 * fall back to defaults when init supplied nothing.
 */
package app.core2;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import app.music.DownloadManager2;
import app.music.CacheManager;

import app.model.DownloadTask;
import app.model.Event;
import app.model.MusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class AppCore implements DownloadManager2.TaskListener {
    private final ArrayList<BannerListener> bannerListeners = new ArrayList<>();
    private final ArrayList<OverlayListener> overlayListeners = new ArrayList<>();
    private final ArrayList<PageListener> pageListeners = new ArrayList<>();
    private final ArrayList<PopupListener> popupListeners = new ArrayList<>();
    /**
     * Activities are pushed by registerActivity, leave through unregisterActivity, and finishAll
     * drains the stack.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    private String appId;
    private String channel;
    private Locale locale;
    /**
     * Starts at -2 and changes only through setOrientation.
     */
    private int orientation = -2;
    private String versionName;

    private AppCore() {
    }

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and once, under the JVM's class-initialization lock.
     */
    public static AppCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the most recently added popup listener, or null when none is registered.
     */
    private PopupListener getTopPopup() {
        if (this.popupListeners.isEmpty()) {
            return null;
        }
        ArrayList<PopupListener> arrayList = this.popupListeners;
        return arrayList.get(arrayList.size() - 1);
    }

    private OverlayListener getTopOverlay() {
        if (this.overlayListeners.isEmpty()) {
            return null;
        }
        ArrayList<OverlayListener> arrayList = this.overlayListeners;
        return arrayList.get(arrayList.size() - 1);
    }

    private PageListener getTopPage() {
        if (this.pageListeners.isEmpty()) {
            return null;
        }
        ArrayList<PageListener> arrayList = this.pageListeners;
        return arrayList.get(arrayList.size() - 1);
    }

    /**
     * Only the top page listener sees the task; its boolean reply is ignored and the page is
     * passed on as given.
     */
    public void dispatchPage(DownloadTask page) {
        PageListener listener = getTopPage();
        if (listener != null) {
            listener.onPageIntercept(page);
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void init(Context context, String app, String channel, String versionName, Locale locale) {
        this.appId = app;
        this.channel = channel;
        this.versionName = versionName;
        this.locale = locale;
        // The cache manager is given the application context rather than the context passed in
        // here.
        CacheManager.getInstance().init(context.getApplicationContext());
        DownloadManager2.getInstance().start(context);
        DownloadManager2.getInstance().removeTaskListener(this);
        DownloadManager2.getInstance().addTaskListener(this);
    }

    public void addPopup(PopupListener listener) {
        this.popupListeners.add(listener);
    }

    public void addOverlay(OverlayListener listener) {
        this.overlayListeners.add(listener);
    }

    public void addBanner(BannerListener listener) {
        this.bannerListeners.add(listener);
    }

    public void addPage(PageListener listener) {
        this.pageListeners.add(listener);
    }

    /**
     * Delivers to the top popup only; the event is dropped when no popup is registered.
     */
    public void deliverEvent(Event param) {
        PopupListener listener = getTopPopup();
        if (listener != null) {
            listener.onPopupEvent(param);
        }
    }

    public boolean hasFeature(String feature) {
        return DownloadManager2.getInstance().deleteDownloaded(feature);
    }

    /**
     * The top overlay decides whether to act on the item; only a true reply queues it for
     * download, and a null item or an empty overlay list does nothing.
     */
    public void tryShowOverlay(MusicItem item) {
        if (item == null) {
            return;
        }
        OverlayListener listener = getTopOverlay();
        if (listener != null && listener.onOverlayIntercept(item)) {
            DownloadManager2.getInstance().addTask(item);
        }
    }

    /**
     * peek does not pop, so the loop ends only when each finish leads to unregisterActivity
     * removing that activity from the stack.
     */
    public void finishAll() {
        while (!this.activityStack.isEmpty()) {
            this.activityStack.peek().finish();
        }
    }

    public String getChannel() {
        // A null channel is replaced by an empty string once, so callers never receive null.
        if (this.channel == null) {
            this.channel = "";
        }
        return this.channel;
    }

    public String getAppId() {
        return this.appId;
    }

    @Override
    public void onTaskUpdated(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Download updates reach only the top overlay; null tasks are ignored.
        OverlayListener listener = getTopOverlay();
        if (listener != null) {
            listener.onOverlayShown(task);
        }
    }

    public String getVersionName() {
        return this.versionName;
    }

    public File getStorageDir(Context context) {
        return DownloadManager2.getInstance().getDownloadDir(context);
    }

    public String getLanguage() {
        // Falls back to English when init supplied no locale.
        Locale locale = this.locale;
        if (locale == null) {
            return "en";
        }
        return locale.getLanguage();
    }

    public BannerListener getTopBanner() {
        if (this.bannerListeners.isEmpty()) {
            return null;
        }
        ArrayList<BannerListener> arrayList = this.bannerListeners;
        return arrayList.get(arrayList.size() - 1);
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void unregisterActivity(Activity activity) {
        // Removes the activity wherever it sits, so an activity leaving out of order does not stay
        // on the stack.
        this.activityStack.remove(activity);
    }

    public void registerActivity(Activity activity) {
        this.activityStack.push(activity);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice must be removed
     * twice.
     */
    public void removePopup(PopupListener listener) {
        this.popupListeners.remove(listener);
    }

    public void removeOverlay(OverlayListener listener) {
        this.overlayListeners.remove(listener);
    }

    public void removeBanner(BannerListener listener) {
        this.bannerListeners.remove(listener);
    }

    public void removePage(PageListener listener) {
        this.pageListeners.remove(listener);
    }

    /**
     * Looks up a downloaded task by id and hands whatever the lookup returns to the top page
     * listener.
     */
    public void selectPage(int id) {
        dispatchPage(DownloadManager2.getInstance().getDownloadedById(id));
    }

    private static class SingletonHolder {
        private static final AppCore INSTANCE = new AppCore();
    }

    public interface BannerListener {
        void attachBanner(FrameLayout banner);

        boolean offerTask(Runnable task);
    }

    public interface OverlayListener {
        void onOverlayShown(DownloadTask task);

        boolean onOverlayIntercept(MusicItem item);
    }

    public interface PageListener {
        boolean onPageIntercept(DownloadTask page);
    }

    public interface PopupListener {
        void onPopupEvent(Event param);
    }
}
