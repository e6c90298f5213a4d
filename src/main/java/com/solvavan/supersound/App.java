/*
 * Sets up the process: it stores a static instance and context, measures the screen, installs a
 * crash handler that writes the stack trace to a log file, and runs SDK initialisation. When
 * consent is enabled, it registers media-store observers that forward added or removed audio and
 * video ids to the libraries and media manager. The channel name is read lazily from manifest
 * metadata. A background task may mark the channel as restricted, and that flag, with the channel,
 * decides shouldShowSplash and shouldSkipAds. The process lifecycle is observed so that a splash
 * ad slot is shown each time the app returns to the foreground.
 */
package com.solvavan.supersound;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.welnedor.mediation.sdk.distribution.ActivityApplication;

import app.ads.ConsentManager;
import app.audio2.AppInitializer;
import app.audio2.AudioLibrary;
import app.audio2.MediaManager;
import app.audio2.MediaStoreObserver;
import app.audio2.Throttle;
import app.audio2.VideoManager;
import app.ads2.SimpleAdSlot;
import app.subscription.DonateManager;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class App extends ActivityApplication implements LifecycleObserver {

    public static App instance;
    public static Context appContext;

    private boolean splashEnabled;
    private int adStyle;
    private boolean initialized;
    private String channel = null;
    public int screenWidth, screenHeight;
    public int versionCode;
    private String versionName = null;
    private boolean channelRestricted;
    private Thread.UncaughtExceptionHandler previousHandler;

    private void handleUncaughtException(Thread t, Throwable e) {
        // The process-wide handler writes the trace to the log file, then hands over to the previous one.
        saveCrashLog(e);
        // Handing over to the handler captured in initSdks keeps the platform's normal crash
        // behaviour. It is null when no handler had been installed.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }

    private static Boolean onAudioAdded(List ids) {
        // 添加到音乐库 和 音频管理器
        AudioLibrary.getInstance().addPaths(ids);
        MediaManager.getInstance().onAudioInserted(ids);
        return true;
    }

    private static Boolean onAudioRemoved(List ids) {
        // Removes the ids from the music library first, then lets the media manager prune entries
        // that no longer exist.
        AudioLibrary.getInstance().removeByIds(ids);
        MediaManager.getInstance().pruneAudio();
        return true;
    }

    private static Boolean onVideoAdded(List ids) {
        // The video list is only updated once it has been loaded; the media manager is told about
        // the new ids either way.
        if (VideoManager.getInstance().isLoaded()) {
            VideoManager.getInstance().addNewFiles(ids);
        }
        MediaManager.getInstance().onVideoInserted(ids);
        return true;
    }

    private static Boolean onVideoRemoved(List ids) {
        if (VideoManager.getInstance().isLoaded()) {
            VideoManager.getInstance().removeByIds(ids);
        }
        MediaManager.getInstance().removeMissingVideos();
        return true;
    }

    /**
     * 初始化渠道级别的限制策略
     */
    private void initChannelPolicy() {
        String channelName = getChannel();
        // Restriction applies only to these two channel names, and only when the throttle check
        // with a 43,200,000 ms (12 hour) interval passes.
        if (("huawei".equals(channelName) || "oppo".equals(channelName))
                && Throttle.getInstance().checkInterval(43200000L)) {
            setChannelRestricted(true);
        }
    }

    private void saveCrashLog(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        // Each nested cause is printed after the top-level trace, following getCause until it
        // returns null.
        Throwable cause = t.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();

        // FileOutputStream without append replaces the file, so the log holds only the latest
        // crash. A write failure is only printed, so the crash path continues.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getLogFile())) {
            // getBytes uses the platform default charset.
            byte[] arr = result.getBytes();
            out.write(arr, 0, arr.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm;
        // Without a window manager, the resource display metrics are used instead of querying the
        // default display.
        if (manager == null) {
            dm = context.getResources().getDisplayMetrics();
        } else {
            dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    private void initSdks() {
        // The existing handler is captured before it is replaced so handleUncaughtException can
        // delegate to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handleUncaughtException(t, e));
        // 当前时间不会小于 0，此处恒为 false
        channelRestricted = 0 > System.currentTimeMillis();

        AppInitializer initializer = new AppInitializer();
        // 延迟初始化
        initializer.initDeferred(this);

        // Essential initialisation and both media observers are set up only when consent is
        // enabled; deferred initialisation above runs regardless.
        if (ConsentManager.isEnabled()) {
            // 需要马上执行的初始化
            initializer.initEssential(this);
            // 注册媒体库监听
            ContentResolver resolver = getContentResolver();
            resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                    new MediaStoreObserver(App::onAudioAdded, App::onAudioRemoved));
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                    new MediaStoreObserver(App::onVideoAdded, App::onVideoRemoved));
        }

        // The channel policy runs on the executor rather than the main thread, because it reads
        // package metadata and queries the throttle.
        TaskExecutor.getInstance().execute(this::initChannelPolicy);
    }

    private void initScreenSize() {
        DisplayMetrics dm = getDisplayMetrics(this);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Setting appContext this early lets getContext work before onCreate; onCreate then
        // replaces it with the application itself.
        if (base != null) {
            appContext = base;
        }
        // 重置字体缩放
        super.attachBaseContext(MediaUtils.resetFontScale(base));
        // MultiDex needs the base context, so it is installed only after super.attachBaseContext.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        initScreenSize();
        initSdks();

        // 监听生命周期
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean isGooglePlay() {
        // Reads the channel through the static instance, so it relies on onCreate having set
        // instance.
        return "googleplay".equals(instance.getChannel());
    }

    public void setChannelRestricted(boolean channelRestricted) {
        this.channelRestricted = channelRestricted;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSplashEnabled(boolean splashEnabled) {
        this.splashEnabled = splashEnabled;
    }

    public void setAdStyle(int style) {
        this.adStyle = style;
    }

    public boolean shouldShowSplash() {
        // The splash shows only if it was enabled, the channel is not restricted, and the channel
        // is not googleplay.
        return splashEnabled && !channelRestricted && !instance.isGooglePlay();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // A new slot is created on every process ON_START, meaning each return to the foreground.
        SimpleAdSlot slot = new SimpleAdSlot("ae_hot_splash");
        slot.show(getForegroundActivity(), null, null);
    }

    public void killAllProcesses() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        // Every listed process other than this one is killed first, because killing the current
        // process ends this loop.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        // System.exit is reached only if killProcess has not already ended the process.
        System.exit(0);
    }

    public String getChannel() {
        if (channel == null) {
            try {
                // The string value is tried first. A missing metaData bundle throws and is caught,
                // and an integer value yields null, which is turned into an exception to reach the
                // integer branch below.
                channel = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
                if (channel == null) {
                    throw new IllegalStateException("UMENG_CHANNEL is not a string");
                }
            } catch (Exception e) {
                try {
                    // An integer entry such as 123 becomes "123"; a missing key gives getInt's
                    // default of 0, so "0". If this also fails, channel stays null and the next
                    // call tries again.
                    channel = getPackageManager().getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getInt("UMENG_CHANNEL") + "";
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return channel;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public int getVersionCode() {
        // Zero doubles as "not loaded", so a failed lookup is retried on every call.
        if (versionCode == 0) {
            PackageManager pm = getPackageManager();
            if (pm == null) {
                versionCode = 0;
            } else {
                try {
                    versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    versionCode = 0;
                }
            }
        }
        return versionCode;
    }

    public final String getVersionName() {
        // As with versionCode, null means "not loaded", so a failed lookup is retried on each
        // call.
        if (versionName == null) {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                try {
                    versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    versionName = null;
                }
            }
        }
        return versionName;
    }

    public boolean isDebugBuild() {
        return DonateManager.isEnabled();
    }

    public boolean shouldSkipAds() {
        // Ads are skipped when the channel is restricted or when isDebugBuild, which reports
        // DonateManager.isEnabled, is true.
        return channelRestricted || isDebugBuild();
    }
}
