/*
 * Runs native ffmpeg work through one shared helper that allows a single job at a time and reports
 * each job's life cycle to a listener on the main thread. The engine-based methods build a
 * BaseEngine subclass on a new worker thread, claim mCurrentEngine as the busy marker, point the
 * engine at a cache folder, register this object as its observer, run it, then release the claim
 * and post onPostExecute. While a job runs, update() turns engine events into progress and stage
 * callbacks. The execute... methods build ffmpeg argument arrays and run them synchronously
 * through executeCmd, which retries once with any "-acodec copy" pair removed; they delete the
 * output when ffmpeg returns non-zero. cancel() stops the claimed engine and takes over the final
 * callback, and safeConcat chains several jobs by starting each next step from a wrapping
 * listener's onPostExecute.
 */
package com.welnedor.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that engines, which are Observables here, can push progress and stage
 * events into update() while they run.
 */
public class FFmpegHelper implements Observer {
    /**
     * Log tag for the progress lines written in update().
     */
    private static final String TAG = "FFmpegHelper";
    /**
     * Bound to the main looper in the constructor; preExecute, postExecute and update route
     * listener calls through it, so those callbacks run on the UI thread.
     */
    private Handler mUIHandler;
    /**
     * Only used to find a cache folder for engines, so a context must have been set through
     * singleton() or setContext() before any job starts.
     */
    private Context mContext;
    /**
     * The engine of the job in progress, or null when idle. It is the busy marker: a job claims it
     * before running and clears it when done, and a second job that finds it set fails at once.
     * cancel() clears it early, which is how a finishing job thread learns that its result was
     * already reported.
     */
    private BaseEngine mCurrentEngine;
    /**
     * Guards the claim, the release with its final postExecute, and cancel()'s stop-and-clear, so
     * a finishing job and cancel() see a consistent mCurrentEngine.
     */
    private final Object mCancelLock = new Object();
    /**
     * Listener of the most recently started job; each job start overwrites it, so events of a
     * running job reach whichever listener was set last.
     */
    private OnProgressChangedListener mOnProgressChangedListener;
    /**
     * Path handed to each engine's initialize call and read back by readLog; an empty value makes
     * readLog return null.
     */
    public static String LOG_FILE = "";
    /**
     * Passed as the first argument of each engine's initialize call.
     */
    public static boolean DEBUG = true;

    static {
        // Loads libffmpeg-android.so when the class is first initialized, before any engine can
        // call into native code; a missing library makes class initialization throw
        // UnsatisfiedLinkError.
        System.loadLibrary("ffmpeg-android");
    }

    /**
     * Private so the holder class is the only creator. The handler is tied to the main looper no
     * matter which thread first touches the singleton.
     */
    private FFmpegHelper() {
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Applies two replaceAll passes, one on single quotes and one on double quotes, to a path
     * before it is given to an engine or built into a command line. Both pattern and replacement
     * go through java.util.regex, so backslashes in the replacement strings are read as regex
     * replacement escapes.
     */
    public static String checkPath(String old) {
        String neo = old;
        neo = neo.replaceAll("'", "\\'");
        neo = neo.replaceAll("\"", "\\\"");
        return neo;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the one instance, on the
     * first call to singleton(); class initialization runs once even when several threads call at
     * the same time.
     */
    private static class SingletonHolder {
        private static final FFmpegHelper instance = new FFmpegHelper();
    }

    /**
     * Every call returns the same instance; the context argument only takes effect while no
     * context is stored yet.
     */
    public static FFmpegHelper singleton(Context context) {
        FFmpegHelper instance = SingletonHolder.instance;
        instance.setContext(context);
        return instance;
    }

    /**
     * Keeps only the first non-null context; later ones are ignored. A null argument leaves the
     * field null, so a later call can still set it.
     */
    public void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }


    /**
     * Announces a normal, non-cancel start; the job methods call it on the caller's thread before
     * starting their worker.
     */
    private void preExecute() {
        preExecute(false);
    }

    /**
     * Delivers onPreExecute immediately when already on the main thread, so the listener sees it
     * before the starting method returns; from any other thread it is posted. The listener field
     * is read again when the posted runnable runs, so it reaches whichever listener is current at
     * that moment.
     */
    private void preExecute(final boolean cancel) {
        if (Thread.currentThread().getId() == mUIHandler.getLooper().getThread().getId()) {
            if (mOnProgressChangedListener != null) {
                mOnProgressChangedListener.onPreExecute(cancel);
            }
        } else {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnProgressChangedListener != null) {
                        mOnProgressChangedListener.onPreExecute(cancel);
                    }
                }
            });
        }
    }

    /**
     * Passes the log file contents to mLogHandler on the calling thread first, then posts
     * onPostExecute(false, success).
     */
    private void postExecute(boolean success) {
        // Runs on the job's worker thread; when called from a finishing job or a busy rejection it
        // runs inside mCancelLock, so a slow LogHandler also delays cancel() and the claim of the
        // next job.
        if (mLogHandler != null) {
            mLogHandler.handle(success, readLog());
        }
        postExecute(false, success);
    }

    /**
     * Always posts, even from the main thread, so onPostExecute never runs before the code that
     * triggered it has returned. cancel is true only on the call made by cancel().
     */
    private void postExecute(final boolean cancel, final boolean success) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnProgressChangedListener != null) {
                    mOnProgressChangedListener.onPostExecute(cancel, success);
                }
            }
        });
    }

    /**
     * Returns null when LOG_FILE is empty, names no existing file, or cannot be opened; otherwise
     * the file decoded with the platform default charset, each line followed by "\n". An
     * IOException during reading keeps the text read so far, because the builder already exists by
     * then.
     */
    private String readLog() {
        if (TextUtils.isEmpty(LOG_FILE)) {
            return null;
        }
        File file = new File(LOG_FILE);
        if (!file.exists()) {
            return null;
        }
        // Stays null if opening the file throws, which makes the method return null rather than an
        // empty string.
        StringBuilder builder = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A file that exists but is empty yields "" here, not null.
        return builder != null ? builder.toString() : null;
    }

    /**
     * Callbacks for one job. A normal run sees onPreExecute(false), then any number of stage
     * starts, progress updates and stage ends, then onPostExecute. A job refused because another
     * is running gets onPreExecute(false) followed by onPostExecute(false, false).
     */
    public interface OnProgressChangedListener {
        void onPreExecute(boolean canceled);

        void onProcessStageStart(String desc);

        /**
         * update() clamps timeMS into the range 0 to durationMS and only calls this when
         * durationMS is positive; safeConcat also calls it directly with 0.0 and 100.0 at the
         * start of each re-encode stage.
         */
        void onProgressChanged(double timeMS, double durationMS);

        void onProcessStageEnd();

        /**
         * cancel is true only for the call posted by cancel(), where success means the engine's
         * stop() returned 0.
         */
        void onPostExecute(boolean cancel, boolean success);
    }

    /**
     * No-op implementation for subclasses that need only some callbacks; executeCmd installs one
     * when given a null listener.
     */
    public static class SimpleOnProgressChangedListener implements OnProgressChangedListener {

        @Override
        public void onPreExecute(boolean canceled) {

        }

        @Override
        public void onProcessStageStart(String desc) {

        }

        @Override
        public void onProgressChanged(double timeMS, double durationMS) {

        }

        @Override
        public void onProcessStageEnd() {

        }

        @Override
        public void onPostExecute(boolean cancel, boolean success) {

        }
    }

    /**
     * Called on the job's worker thread with the job result and readLog's text (null when no log
     * is available), before onPostExecute is posted.
     */
    public interface LogHandler {
        void handle(boolean success, String log);
    }

    /**
     * Optional; when null, postExecute skips reading the log file.
     */
    private LogHandler mLogHandler;

    /**
     * Applies to all later jobs, since the helper is shared.
     */
    public void setLogHandler(LogHandler handler) {
        mLogHandler = handler;
    }

    /**
     * Runs a complete ffmpeg command line through FFmpegCmd on a new thread. The FFmpegCmd is
     * created before the busy check and simply dropped when another job is running.
     */
    public void run(final String commandLine, OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                FFmpegCmd ffmpegCmd = new FFmpegCmd();
                if (mCurrentEngine != null) {
                    postExecute(false);
                    return;
                }
                mCurrentEngine = ffmpegCmd;
                // getExternalCacheDir returns null when shared storage is unavailable, so the
                // internal cache directory is the fallback temp folder.
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                ffmpegCmd.setTempFolder(cacheDir.getAbsolutePath());
                // Registered before run() so update() receives this engine's progress and stage
                // events during the blocking call.
                ffmpegCmd.addObserver(FFmpegHelper.this);
                ffmpegCmd.initialize(DEBUG, LOG_FILE);
                ffmpegCmd.setCommand(commandLine);
                // Blocks this worker thread until ffmpeg finishes; 0 means success, and the value
                // becomes the success flag of onPostExecute.
                int ret = ffmpegCmd.run();
                ffmpegCmd.uninitialize();

                // If cancel() cleared mCurrentEngine meanwhile, the cancel thread posts its own
                // onPostExecute(true, ...) and this thread skips its report.
                synchronized (mCancelLock) {
                    if (mCurrentEngine == ffmpegCmd) {
                        postExecute(ret == 0);
                        // Cleared before the lock is released, so a job started from the posted
                        // onPostExecute, as safeConcat does, finds the helper idle once its thread
                        // takes the lock.
                        mCurrentEngine = null;
                    }
                }
                // Detached after completion so the engine no longer reports into update().
                ffmpegCmd.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Runs an engine the caller has built, with the same claim, run and release steps as the
     * dedicated methods; only the temp folder, the observer registration and the initialize call
     * are added here.
     */
    public void runEngine(final BaseEngine engine, OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                // Checking and claiming inside one synchronized block means two jobs starting
                // together cannot both see null and run at once; the loser gets
                // onPostExecute(false, false).
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern: listener set and onPreExecute on the caller's thread, then on a worker
     * thread claim the engine, configure it, run it, release it and report. inputFile is
     * MovieConcat's single source and is not passed through checkPath here; safeConcat calls this
     * with a list file in the concat demuxer format.
     */
    public void concat(final String inputFile, final String outputFile,
                       OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieConcat engine = new MovieConcat();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(inputFile);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Public entry that starts the chain at the first input. Each step probes the first and
     * current clips on the calling thread, and if the first video's size cannot be read,
     * onPostExecute(false, false) is called synchronously on the caller's thread.
     */
    public void safeConcat(List<String> inputFiles, File tempDir, String outputFile,
                           OnProgressChangedListener listener) {
        safeConcat(inputFiles, 0, tempDir, outputFile, listener);
    }

    // Re-encodes the inputs one by one to the size of the first video, then concatenates them
    private void safeConcat(List<String> inputFiles, final int index, final File tempDir,
                            final String outputFile, final OnProgressChangedListener listener) {
        // Rebuilt on every step from the list passed in. After each successful stage the list
        // holds temp files in place of the clips already re-encoded, so index counts how many are
        // done.
        final List<String> paths = new ArrayList<>();
        for (int i = 0; i < inputFiles.size(); i++) {
            paths.add(checkPath(inputFiles.get(i)));
        }
        // The first entry sets the target size for every clip; from stage two on it is the
        // re-encoded temp file of the first clip.
        int[] baseSize = getVideoWidthHeight(paths.get(0));
        if (baseSize == null) {
            listener.onPostExecute(false, false);
            return;
        }
        // index equal to the list size means every clip has been re-encoded, and control falls
        // through to writing the list file and concatenating.
        if (index < paths.size()) {
            String inputFile = paths.get(index);
            int[] inputSize = getVideoWidthHeight(inputFile);
            if (inputSize == null) {
                listener.onPostExecute(false, false);
                return;
            }
            // Rounds each dimension up to even, as libx264 with 4:2:0 chroma needs even sizes; for
            // example 721x405 becomes 722x406.
            if (baseSize[0] % 2 == 1) {
                baseSize[0]++;
            }
            if (baseSize[1] % 2 == 1) {
                baseSize[1]++;
            }
            // Named by the current millisecond; on success this path replaces the clip in paths.
            final String tempFile = new File(tempDir, "tmp_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // Called directly on the current thread: the caller's thread for the first clip and
            // the main thread for later ones, because later steps start from a posted
            // onPostExecute.
            listener.onProcessStageStart("rencode video: (" + (index + 1) + "/" + paths.size() + ")");
            listener.onProgressChanged(0.0, 100.0);
            // Wraps the caller's listener for one stage: forwards onPreExecute, progress and stage
            // ends, drops the engine's own stage descriptions in favor of the one sent above, and
            // turns a successful onPostExecute into the next step instead of passing it on.
            OnProgressChangedListener stageListener = new OnProgressChangedListener() {
                @Override
                public void onPreExecute(boolean canceled) {
                    // Each stage starts its own job, so the caller sees one onPreExecute per
                    // re-encoded clip and another for the final merge.
                    listener.onPreExecute(canceled);
                }

                @Override
                public void onProcessStageStart(String desc) {

                }

                @Override
                public void onProgressChanged(double timeMS, double durationMS) {
                    listener.onProgressChanged(timeMS, durationMS);
                }

                @Override
                public void onProcessStageEnd() {
                    listener.onProcessStageEnd();
                }

                @Override
                public void onPostExecute(boolean cancel, boolean success) {
                    // Success arrives as cancel == false and success == true. Any other result is
                    // forwarded to the caller and ends the chain. Temp files already written stay
                    // in tempDir.
                    if (!cancel && success) {
                        // Swaps the clip for its re-encoded copy in the same position, so the
                        // concat list keeps the input order.
                        paths.remove(index);
                        paths.add(index, tempFile);
                        safeConcat(paths, index + 1, tempDir, outputFile, listener);
                        return;
                    }
                    listener.onPostExecute(cancel, success);
                }
            };
            // A clip of the same size, or of the same aspect ratio compared as floats, goes
            // through MovieReencoder at 30 fps, CRF 23 and the medium preset; a clip with another
            // ratio is padded first by an ffmpeg command line.
            if (inputSize[0] == baseSize[0] && inputSize[1] == baseSize[1]) {
                rencode(inputFile, tempFile, baseSize[0], baseSize[1], 30.0, 23, "medium", stageListener);
            } else if ((float) baseSize[0] / baseSize[1] == (float) inputSize[0] / inputSize[1]) {
                rencode(inputFile, tempFile, baseSize[0], baseSize[1], 30.0, 23, "medium", stageListener);
            } else {
                // The axis with the smaller scale factor fits first, so padding goes on the other
                // axis until the frame has the base ratio; the padded frame is then scaled to the
                // base size without distortion.
                float scaleX = (float) baseSize[0] / inputSize[0];
                float scaleY = (float) baseSize[1] / inputSize[1];
                float ratio = (float) baseSize[0] / baseSize[1];
                String scaleFilter = "scale=" + baseSize[0] + ":" + baseSize[1];
                String filter;
                if (scaleX < scaleY) {
                    // Example: base 720x1280 (ratio 0.5625), input 1280x720: scaleX 0.5625 <
                    // scaleY 1.78, so padHeight = (int) (1280 / 0.5625) = 2275 and the input sits
                    // at y = (2275 - 720) / 2 = 777 before scaling to 720:1280.
                    int padHeight = (int) (inputSize[0] / ratio);
                    filter = " -filter_complex [0:v]pad=iw:" + padHeight + ":0:" + (padHeight - inputSize[1]) / 2
                            + "[pkg0];[pkg0]" + scaleFilter;
                } else {
                    // Example: base 1280x720 (ratio 1.778), input 720x1280: scaleX 1.78 is not
                    // below scaleY 0.5625, so padWidth = (int) (1280 * 1.778) = 2275 and the input
                    // sits at x = (2275 - 720) / 2 = 777 before scaling to 1280:720.
                    int padWidth = (int) (inputSize[1] * ratio);
                    filter = " -filter_complex [0:v]pad=" + padWidth + ":ih:" + (padWidth - inputSize[0]) / 2
                            + ":0[pkg0];[pkg0]" + scaleFilter;
                }
                // Joined into one space-separated line for FFmpegCmd with the same 30 fps, CRF 23
                // and medium preset as the re-encoder branch; keyint=30 with scenecut=0 asks x264
                // for a keyframe every 30 frames, and the audio stream is copied unchanged.
                run("ffmpeg -i " + inputFile + filter
                        + " -r 30.000000 -acodec copy -async 1 -vcodec libx264 -crf 23 -preset medium -x264-params keyint=30:scenecut=0 "
                        + tempFile, stageListener);
            }
            // The stage continues on its worker thread; the next step is started by stageListener,
            // not by this call.
            return;
        }
        // Writes one "file '<path>'" line per clip, the list format read by the ffmpeg concat
        // demuxer, where a quote in a path is written as '\''. The timestamped name keeps append
        // mode from adding to an older list.
        String listFile = new File(tempDir, "tmp_" + System.currentTimeMillis() + ".txt").getAbsolutePath();
        // Example: a path a'b.mp4 becomes the line file 'a'\''b.mp4', which the concat demuxer
        // reads back as the original name.
        for (String path : paths) {
            save(new File(listFile), true, "file '" + path.replace("'", "'\\''") + "'\n");
        }
        // Reached on the main thread after the last stage; the concat job's own callbacks then go
        // straight to the caller's listener, ending the chain with its onPostExecute.
        listener.onProcessStageStart("merge videos");
        concat(listFile, outputFile, listener);
    }

    /**
     * Shared job pattern with MovieReverse; the escaped input is the single source and outputFile
     * the destination.
     */
    public void reverse(final String inputFile, final String outputFile,
                        OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieReverse engine = new MovieReverse();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with SpeedAdjustor; speed is passed to setSpeed unchanged, between
     * setting the source and the output.
     */
    public void adjustSpeed(final String inputFile, final String outputFile, final double speed,
                            OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                SpeedAdjustor engine = new SpeedAdjustor();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setSpeed(speed);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieCrop; the rectangle goes to setCropArea in the order left, top,
     * width, height, with no bounds check here.
     */
    public void crop(final String inputFile, final String outputFile,
                     final int left, final int top, final int width, final int height,
                     OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieCrop engine = new MovieCrop();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setCropArea(left, top, width, height);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with VolumeAdjustor; volume is set after the output path and passed
     * unchanged.
     */
    public void adjustVolume(final String inputFile, final String outputFile, final double volume,
                             OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                VolumeAdjustor engine = new VolumeAdjustor();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setOutput(outputFile);
                engine.setVolume(volume);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieTransition. The three millisecond arguments are divided by
     * 1000.0f before being stored as doubles, so 2500 becomes 2.5 seconds; the division happens in
     * float, so very large values are rounded to float precision first.
     */
    public void addTransition(final String inputFile, final String outputFile,
                              final String transPicture, final long transPictureDuration,
                              final long transPointMS, final long transDurationMS,
                              final int outputWidth, final int outputHeight,
                              OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        final String transPictureName = checkPath(transPicture);
        final double transPicDuration = transPictureDuration / 1000.0f;
        final double transPoint = transPointMS / 1000.0f;
        final double transDuration = transDurationMS / 1000.0f;
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieTransition engine = new MovieTransition();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setTransitionPicture(transPictureName, transPicDuration);
                engine.setTransitionPoint(transPoint);
                engine.setFadeDuration(transDuration);
                // outputWidth and outputHeight go to setOutRes unchanged.
                engine.setOutRes(outputWidth, outputHeight);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieWatermark; startTime and endTime are milliseconds converted to
     * seconds, 1500 becoming 1.5, while left and top pass through unchanged.
     */
    public void watermark(final String inputFile, final String outputFile,
                          final String watermarkFile,
                          final long startTime, final long endTime,
                          final int left, final int top,
                          OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        final String wmName = checkPath(watermarkFile);
        final double startSec = startTime / 1000.0f;
        final double endSec = endTime / 1000.0f;
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieWatermark engine = new MovieWatermark();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setWatermarkInfo(wmName, startSec, endSec, left, top);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieReencoder; width and height go to setOutputRes, crf to
     * setQualityMode and preset to setEncodingPreset. safeConcat uses this for its same-ratio
     * stages.
     */
    public void rencode(final String inputFile, final String outputFile,
                        final int width, final int height,
                        final double framerate, final int crf, final String preset,
                        OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieReencoder engine = new MovieReencoder();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setOutputRes(width, height);
                // A framerate of 0 or below skips setFramerate and leaves the engine's own
                // setting.
                if (framerate > 0.0f) {
                    engine.setFramerate(framerate);
                }
                engine.setQualityMode(crf);
                engine.setEncodingPreset(preset);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieClip; the start and end times, converted from milliseconds to
     * seconds, are passed together with the source.
     */
    public void clip(final String inputFile, final String outputFile,
                     final long startTime, final long endTime,
                     OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        final double startSec = startTime / 1000.0f;
        final double endSec = endTime / 1000.0f;
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieClip engine = new MovieClip();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }

                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName, startSec, endSec);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with Slideshow; the three millisecond values are converted to seconds,
     * the picture duration and effect point travel with the source, and the effect duration goes
     * to setFade.
     */
    public void slideshow(final String inputFile, final String outputFile, final String bgmFile,
                          final long pictureDurationMS, final long effectPointMS, final long effectDurationMS,
                          final int width, final int height, OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        final String bgm = checkPath(bgmFile);
        final double pictureDuration = pictureDurationMS / 1000.0f;
        final double effectPoint = effectPointMS / 1000.0f;
        final double effectDuration = effectDurationMS / 1000.0f;
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                Slideshow engine = new Slideshow();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName, pictureDuration, effectPoint);
                engine.setBGM(bgm);
                engine.setFade(effectDuration);
                engine.setOutputRes(width, height);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieTranscoder and no options beyond the source and the output.
     */
    public void transcode(final String inputFile, final String outputFile,
                          OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieTranscoder engine = new MovieTranscoder();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setOutput(outputFile);

                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with Movie2GIF; the scale option is set before the source is added, and
     * the start and end times are converted from milliseconds to seconds.
     */
    public void toGif(final String inputFile, final String outputFile,
                      final long startTime, final long endTime,
                      final int width, final int height, final int fps,
                      OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        final double startSec = startTime / 1000.0f;
        final double endSec = endTime / 1000.0f;
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                Movie2GIF engine = new Movie2GIF();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                // An fps of 0 or below leaves the engine's own frame rate.
                if (fps > 0) {
                    engine.setFPS(fps);
                }
                engine.setScaleOption(width, height);
                engine.addSource(fileName, startSec, endSec);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }

    /**
     * Shared job pattern with MovieBGMusic; loopBgm travels with the music path, and originVolume
     * and bgmVolume are set together after it.
     */
    public void addBGMusic(final String inputFile, final String bgmFile, final String outputFile,
                           final double originVolume, final double bgmVolume, final boolean loopBgm,
                           OnProgressChangedListener listener) {
        final String fileName = checkPath(inputFile);
        final String bgm = checkPath(bgmFile);
        mOnProgressChangedListener = listener;
        preExecute();
        new Thread() {
            public void run() {
                MovieBGMusic engine = new MovieBGMusic();
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        postExecute(false);
                        return;
                    }
                    mCurrentEngine = engine;
                }
                File cacheDir = mContext.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = mContext.getCacheDir();
                }
                engine.setTempFolder(cacheDir.getAbsolutePath());
                engine.addObserver(FFmpegHelper.this);
                engine.initialize(DEBUG, LOG_FILE);
                engine.addSource(fileName);
                engine.setBackgroundAudio(bgm,loopBgm);
                engine.setVolume(originVolume,bgmVolume);
                engine.setOutput(outputFile);
                int ret = engine.run();
                engine.uninitialize();

                synchronized (mCancelLock) {
                    if (mCurrentEngine == engine) {
                        postExecute(ret == 0);
                        mCurrentEngine = null;
                    }
                }
                engine.deleteObserver(FFmpegHelper.this);
            }
        }.start();
    }
    /**
     * onPreExecute(true) is sent before stopping. ret stays -100 when no engine is running, so
     * success is then false. Otherwise it is true only when stop returns 0. Clearing
     * mCurrentEngine inside the lock suppresses the job thread's own onPostExecute.
     */
    public void cancel() {
        preExecute(true);
        // Stops the engine on a separate thread so the caller, often the main thread, does not
        // wait on mCancelLock, which a finishing job may hold while its LogHandler runs.
        new Thread() {
            public void run() {
                int ret = -100;
                synchronized (mCancelLock) {
                    if (mCurrentEngine != null) {
                        // stop() runs while the lock is held, so the job thread's final block
                        // cannot report until the engine has been marked as no longer current.
                        ret = mCurrentEngine.stop();
                        mCurrentEngine = null;
                    }
                }
                postExecute(true, ret == 0);
            }
        }.start();
    }

    /**
     * Called by the engine's notifyObservers on whatever thread the engine notifies from; the
     * numbers are read on that thread and only the listener calls are posted to the main thread.
     * Events from non-engines or with other argument types are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof BaseEngine) {
            final BaseEngine engine = (BaseEngine) o;
            if (arg instanceof BaseEngine.EngineEventCode) {
                BaseEngine.EngineEventCode result = (BaseEngine.EngineEventCode) arg;
                if (result == BaseEngine.EngineEventCode.OutputProcessTime) {
                    // Example: cur 12.5 with total 10 is reported as 10, and cur -1 as 0; a total
                    // of 0 or below suppresses the update entirely.
                    double cur = engine.getProcessTime();
                    final double total = engine.getDuration();
                    Log.d(TAG, "ffmpeg " + cur + "/" + total);
                    if (cur > total) {
                        cur = total;
                    }
                    if (cur < 0) {
                        cur = 0;
                    }
                    if (total > 0) {
                        // The null check runs now, but the field is read again inside the
                        // runnable, so the update goes to whichever listener is current when it
                        // runs.
                        if (mOnProgressChangedListener != null) {
                            final double finalCur = cur;
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOnProgressChangedListener.onProgressChanged(finalCur, total);
                                }
                            });
                        }
                    }
                } else if (result == BaseEngine.EngineEventCode.SubSessionStart) {
                    if (mOnProgressChangedListener != null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The description is read from the engine when the runnable runs
                                // on the main thread, not when the event fired.
                                mOnProgressChangedListener.onProcessStageStart(engine.getCurrentSessionShortDesc());
                            }
                        });
                    }
                } else if (result == BaseEngine.EngineEventCode.SubSessionEnd) {
                    if (mOnProgressChangedListener != null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mOnProgressChangedListener.onProcessStageEnd();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A null path counts as missing rather than throwing.
     */
    private boolean fileExist(String filePath) {
        if (filePath == null) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * The result of delete() is ignored; callers use this to drop a partial output after a failed
     * command.
     */
    private void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Duration in milliseconds from the container metadata. Any failure, including an unreadable
     * source or a missing key, where parseLong(null) throws NumberFormatException, returns 0,
     * which callers treat as an unknown duration.
     */
    private long getMediaDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Runs after both the success and failure paths; release is declared to throw
                // IOException, which is printed and ignored.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {width, height} as stored in the file's metadata, or null when the file cannot be
     * read or lacks either key.
     */
    private int[] getVideoWidthHeight(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return new int[]{Integer.parseInt(width), Integer.parseInt(height)};
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //客户端程序执行命令，支持重试
    private int executeCmd(String inputFile, String[] commands, OnProgressChangedListener listener) {
        // Runs synchronously on the calling thread, unlike the job methods that start their own
        // thread, so it blocks until ffmpeg exits. Returns the engine result, 0 for success, or -1
        // when another job already holds mCurrentEngine.
        if (listener == null) {
            mOnProgressChangedListener = new SimpleOnProgressChangedListener();
        } else {
            mOnProgressChangedListener = listener;
        }
        // The listener still gets onPreExecute and a posted onPostExecute, as with the threaded
        // jobs.
        preExecute();
        FFmpegCmd ffmpegCmd = new FFmpegCmd();
        if (mCurrentEngine != null) {
            postExecute(false);
            return -1;
        }
        mCurrentEngine = ffmpegCmd;
        File cacheDir = mContext.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = mContext.getCacheDir();
        }
        ffmpegCmd.setTempFolder(cacheDir.getAbsolutePath());
        ffmpegCmd.addObserver(FFmpegHelper.this);
        ffmpegCmd.initialize(DEBUG, LOG_FILE);
        // The source is registered only when given; the silent-audio generators pass null.
        if (inputFile != null) {
            ffmpegCmd.addSource(inputFile);
        }
        ffmpegCmd.setArrayCommand(commands);
        int ret = ffmpegCmd.run();
        ffmpegCmd.uninitialize();

        boolean cancelled;
        synchronized (mCancelLock) {
            // True when cancel() has cleared mCurrentEngine during the run; no report is made then
            // and no retry is tried.
            cancelled = mCurrentEngine != ffmpegCmd;
            if (!cancelled) {
                // Reported before any retry, so a retried failure shows the listener
                // onPostExecute(false, false), then a new onPreExecute and the retry's own
                // onPostExecute.
                postExecute(ret == 0);
                mCurrentEngine = null;
            }
        }
        ffmpegCmd.deleteObserver(FFmpegHelper.this);
        //retry, unless cancel() stopped the run
        if (ret != 0 && !cancelled) {
            // Drops each "-acodec" immediately followed by "copy"; for example
            // {"ffmpeg","-i","a.mp4","-acodec","copy","-vn","out.m4a"} becomes
            // {"ffmpeg","-i","a.mp4","-vn","out.m4a"}, letting ffmpeg pick an audio encoder for
            // the output.
            List<String> newCommands = new ArrayList<>(commands.length);
            for (int i = 0; i < commands.length; i++) {
                String s = commands[i];
                if ("-acodec".equals(s) && i < commands.length - 1 && "copy".equals(commands[i + 1])) {
                    i++;
                    continue;
                }
                newCommands.add(s);
            }
            // Retries only if something was removed. The shorter array has no copy pair left, so
            // the recursion goes at most one level deep and its result is returned in place of the
            // first.
            if (newCommands.size() != commands.length) {
                String[] newStrArr = new String[newCommands.size()];
                for (int ii = 0; ii < newCommands.size(); ii++) {
                    newStrArr[ii] = newCommands.get(ii);
                }
                return executeCmd(inputFile, newStrArr, listener);
            }
        }
        return ret;
    }

    /**
     * Runs a caller-built argument array with no source registered; the return value follows the
     * private overload.
     */
    public int executeCmd(String[] commands, OnProgressChangedListener listener) {
        return executeCmd(null, commands, listener);
    }

    /**
     * true: fade in
     * false: fade out
     */
    public String executeAudioFade(
            String srcFilePath, String dstFilePath,
            float fadeInSec, float fadeOutSec,
            boolean fadeMode,
            OnProgressChangedListener listener) {
        // Returns null without running anything when the source is missing; otherwise returns
        // dstFilePath on success, or null after deleting the output.
        if (!fileExist(srcFilePath)) {
            return null;
        }
        String filterCmd;
        // Example with fadeInSec 2 and fadeOutSec 4: fadeMode true builds
        // if(lt(t,2.0),1,min((t-2.0)/4.0,1)), giving level 1 before 2 s, 0.25 at 3 s and 1 again
        // from 6 s; false uses max(1-(t-2.0)/4.0,0), giving 0.75 at 3 s and silence from 6 s on.
        if (fadeMode) {
            filterCmd = "volume='if(lt(t," + fadeInSec + "),1,min((t-" + fadeInSec + ")/" + fadeOutSec + ",1))':eval=frame";
        } else {
            filterCmd = "volume='if(lt(t," + fadeInSec + "),1,max(1-(t-" + fadeInSec + ")/" + fadeOutSec + ",0))':eval=frame";
        }
        // eval=frame makes the volume filter re-evaluate its expression on every frame, so the
        // level follows t; -vn leaves video out of the output.
        final String[] commands = new String[]{
                "ffmpeg",
                "-i",
                srcFilePath,
                "-filter",
                filterCmd,
                "-vn",
                dstFilePath
        };
        int ret = executeCmd(srcFilePath, commands, listener);
        if (ret == 0) {
            return dstFilePath;
        } else {
            deleteFile(dstFilePath);
            return null;
        }
    }

    /**
     * The fade-out is placed at the end of the source, which createFadeFilterString finds by
     * reading its duration; an unreadable duration gives a constant volume instead.
     */
    public String executeAudioFade(
            String srcFilePath, String dstFilePath,
            float fadeInSec, float fadeOutSec,
            float volume, OnProgressChangedListener listener) {
        if (!fileExist(srcFilePath)) {
            return null;
        }
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(srcFilePath);
        commands.add("-filter");
        commands.add(createFadeFilterString(srcFilePath, fadeInSec,
                fadeOutSec, volume));
        commands.add("-vn");
        commands.add(dstFilePath);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }
        int ret = executeCmd(srcFilePath, commandline, listener);
        if (ret == 0) {
            return dstFilePath;
        } else {
            deleteFile(dstFilePath);
            return null;
        }
    }

    /**
     * Maps every stream of the first two inputs into one output encoded with libmp3lame, and
     * -shortest ends it with the shortest input. srcFilePaths[0] is the source registered with
     * executeCmd, and inputs beyond the second are opened but not mapped.
     */
    public String execute2Channel2(String[] srcFilePaths, String dstFilePath,
                                   OnProgressChangedListener listener) {
        List<String> commands = new ArrayList<String>();
        commands.add("ffmpeg");
        for (String srcFilePath : srcFilePaths) {
            commands.add("-i");
            commands.add(srcFilePath);
        }
        commands.add("-map");
        commands.add("0");
        commands.add("-map");
        commands.add("1");
        //使用最短的音频
        commands.add("-shortest");
        commands.add("-c:a");
        commands.add("libmp3lame");
        commands.add(dstFilePath);
        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }
        int ret = executeCmd(srcFilePaths[0], commandline, listener);
        if (ret == 0) {
            return dstFilePath;
        } else {
            deleteFile(dstFilePath);
            return null;
        }
    }

    /**
     * -ac 2 makes the output two-channel, mixing up or down as needed; -vn drops video.
     */
    public String executeChannelAudio(String srcFilePath, String dstFilePath,
                                      OnProgressChangedListener listener) {
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(srcFilePath);

        commands.add("-ac");
        commands.add("2");

        commands.add("-vn");
        commands.add(dstFilePath);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }
        int ret = executeCmd(srcFilePath, commandline, listener);
        if (ret == 0) {
            return dstFilePath;
        }
        deleteFile(dstFilePath);
        return null;
    }

    /**
     * Mixes one main track with any number of extra tracks, each with its own volume and fade
     * envelope, the extras also delayed. The four mix lists are read by position, so each must be
     * at least as long as mixFilePaths.
     */
    public String executeAudioMix(String inSrcFilePath, float inVolume, float inFadeIn, float inFadeOut,
                                  ArrayList<String> mixFilePaths,
                                  ArrayList<Float> mixVolumes,
                                  ArrayList<Float> mixFadeIns,
                                  ArrayList<Float> mixFadeOuts,
                                  ArrayList<Integer> mixDelays, String outputName,
                                  OnProgressChangedListener listener) {
        List<String> commands = new ArrayList<String>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inSrcFilePath);

        StringBuilder filterComplexBuilder = new StringBuilder();
        StringBuilder filterInputsBuilder = new StringBuilder();

        // The main track is input 0 and gets no delay; its envelope uses its own duration.
        String vInCmd = createFadeFilterString(inSrcFilePath,
                inFadeIn, inFadeOut, inVolume);
        filterComplexBuilder.append("[0:a]");
        filterComplexBuilder.append(vInCmd);

        String streamName = "[a0]";
        filterComplexBuilder.append(streamName).append(";");
        filterInputsBuilder.append(streamName);

        int index = 0;
        for (String mixFilePath : mixFilePaths) {
            streamName = "[a" + (index + 1) + "]";
            String streamIndex = "[" + (index + 1) + ":a]";

            // Delays below 1 ms are raised to 1; the value is written twice, delay|delay, so the
            // first two channels are shifted by the same number of milliseconds.
            int delay = mixDelays.get(index);
            if (delay < 1) {
                delay = 1;
            }

            String filter = createFadeFilterString(mixFilePath,
                    mixFadeIns.get(index), mixFadeOuts.get(index),
                    mixVolumes.get(index));

            commands.add("-i");
            commands.add(mixFilePath);
            filterComplexBuilder.append(streamIndex).append(filter)
                    .append(",adelay=").append(delay).append("|").append(delay).append(streamName).append(";");
            filterInputsBuilder.append(streamName);
            index++;
        }

        // Example with one extra track delayed 500 ms:
        // [0:a]<fade>[a0];[1:a]<fade>,adelay=500|500[a1];[a0][a1]amix=inputs=2:duration=longest:dropout_transition=7200,volume=2.
        // amix lowers each input's level as it mixes, and the trailing volume multiplies the mix
        // by the input count.
        filterComplexBuilder.append(filterInputsBuilder).append("amix=inputs=").append(mixFilePaths.size() + 1)
                .append(":duration=longest:dropout_transition=").append(2 * 60 * 60) //2h
                .append(",volume=").append((mixFilePaths.size() + 1));

        commands.add("-filter_complex");
        commands.add(filterComplexBuilder.toString());
        commands.add("-vn");
        // -y lets ffmpeg overwrite an existing output instead of stopping to ask.
        commands.add("-y");
        commands.add(outputName);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }

        int ret = executeCmd(inSrcFilePath, commandline, listener);
        if (ret == 0) {
            return outputName;
        } else {
            deleteFile(outputName);
            return null;
        }
    }

    /**
     * Builds a volume expression that ramps up over fadeInSec, holds volume, then ramps down over
     * the last fadeOutSec of the file. Example: 10000 ms, fadeIn 2, fadeOut 3, volume 0.8 gives
     * diffValue 7.0; the level is 0.5 at 1 s, 0.8 at 5 s, 0.3 at 8.5 s and 0 at 10 s.
     */
    private String createFadeFilterString(String filePath,
                                          float fadeInSec, float fadeOutSec,
                                          float volume) {
        long durationMS = getMediaDuration(filePath);
        String filterCmd;
        // An unreadable duration, or no fades at all, gives a constant volume filter such as
        // volume=0.8.
        if (durationMS == 0 || (fadeInSec == 0 && fadeOutSec == 0)) {
            filterCmd = "volume=" + volume;
        } else {
            float duration = durationMS / 1000f;
            float diffValue = duration - fadeOutSec;
            // A fade-out longer than the file starts at 0, so the ramp begins immediately.
            if (diffValue < 0f) {
                diffValue = 0f;
            }
            filterCmd = "volume='if(lt(t," + fadeInSec + "),min(t/" + fadeInSec + "," + volume + ")"
                    + ",if(lt(t," + diffValue + ")," + volume + ",max(" + volume + "-(t-" + diffValue + ")/" + fadeOutSec + ",0)))"
                    + "':eval=frame";
        }
        return filterCmd;
    }

    public String executeAudioVolumeMix(String pathInput, String pathInputNew, String pathOutput,
                                        float firstVolume, float secondVolume, float playSecond,
                                        OnProgressChangedListener listener) {
        // Example: 1.5 seconds gives 1500 ms; anything below 0.001 truncates to 0 and is raised to
        // 1 ms.
        int playMS = (int) (playSecond * 1000);
        if (playMS == 0) {
            playMS = 1;
        }
        // The second input is scaled and delayed by playMS before mixing; duration=first keeps the
        // output as long as the first input, and volume=2 restores the level amix lowers for two
        // inputs.
        int ret = executeCmd(pathInput, new String[]{
                        "ffmpeg",
                        "-i",
                        pathInput, // 0:a
                        "-i",
                        pathInputNew, // 1:a
                        "-filter_complex",
                        "[0:a]volume=volume=" + firstVolume + "[a1]; " +
                                "[1:a]volume=volume=" + secondVolume + ",adelay=" + playMS + "|" + playMS + "[a2]; " +
                                "[a1][a2]amix=inputs=2:duration=first:dropout_transition=7200,volume=2",
                        "-vn",
                        "-y",
                        pathOutput
                },
                listener);
        if (ret == 0) {
            return pathOutput;
        } else {
            deleteFile(pathOutput);
            return null;
        }
    }

    /**
     * Joins audio files end to end. With both fade arrays, each file gets its own fade-in and
     * fade-out envelope and the filter concat joins them; without them, the concat protocol joins
     * the existing files directly.
     */
    public String executeJoinAudio(String[] audioFilesSrc, String outputPath,
                                   float[] fadeInSec, float[] fadeOutSec,
                                   OnProgressChangedListener listener) {
        List<String> commands = new ArrayList<>();
        StringBuilder filterBuilder = new StringBuilder();
        commands.add("ffmpeg");
        if (fadeInSec != null && fadeOutSec != null) {
            String mapStr = " ";
            for (int cur = 0; cur < audioFilesSrc.length; cur++) {
                String fileName = audioFilesSrc[cur];
                // Any missing file, or one whose duration reads as 0, returns null before ffmpeg
                // runs; the fade arrays are indexed in step with audioFilesSrc.
                if (!new File(fileName).exists()) {
                    return null;
                }

                long duration = getMediaDuration(fileName);
                if (duration == 0) {
                    return null;
                }

                float fadeInSecCur = fadeInSec[cur];
                float fadeOutSecCur = fadeOutSec[cur];

                // Example: an 8000 ms file with fadeOut 2 starts fading at 6.0 s; a fade-out
                // longer than the file starts at 0.
                float outfadeBegin = duration / 1000f - fadeOutSecCur;
                if (outfadeBegin < 0) {
                    outfadeBegin = 0;
                }
                commands.add("-i");
                commands.add(fileName);

                // Each input gets
                // volume='if(lt(t,in),min(t/in,1),if(lt(t,outBegin),1,max(1-(t-outBegin)/out,0)))':eval=frame
                // and is labeled [aN] for the concat filter.
                filterBuilder.append("[").append(cur).append(":a]")
                        .append("volume=")
                        .append("'if(lt(t,").append(fadeInSecCur).append("),min(t/").append(fadeInSecCur).append(",1),")
                        .append("if(lt(t,").append(outfadeBegin).append("),1,max(1-(t-").append(outfadeBegin).append(")/").append(fadeOutSecCur).append(",0))")
                        .append(")")
                        .append("':eval=frame")
                        .append("[a").append(cur).append("];");

                mapStr += "[a" + cur + "] ";

            }
            // Example with two files: ...[a1]; [a0] [a1] concat=n=2:v=0:a=1 joins the faded
            // streams in order as audio only.
            filterBuilder.append(mapStr).append("concat=n=").append(audioFilesSrc.length)
                    .append(":v=0:a=1");

            commands.add("-filter_complex");
            commands.add(filterBuilder.toString());
            commands.add("-vn");
            commands.add(outputPath);
        } else {
            // The concat protocol joins the files byte by byte, as one input; names of missing
            // files are skipped without failing.
            StringBuilder concatBuilder = new StringBuilder();
            commands.add("-i");
            concatBuilder.append("concat:");
            for (String src : audioFilesSrc) {
                if (new File(src).exists()) {
                    concatBuilder.append(src).append("|");
                }
            }
            // Removes the trailing "|" after the last name.
            String command = concatBuilder.deleteCharAt(concatBuilder.length() - 1).toString();
            commands.add(command);
            commands.add("-vn");
            commands.add(outputPath);
        }
        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }
        // audioFilesSrc[0] is registered as the source even in concat-protocol mode, where it may
        // have been skipped as missing.
        int ret = executeCmd(audioFilesSrc[0], commandline, listener);
        if (ret == 0) {
            return outputPath;
        }
        deleteFile(outputPath);
        return null;
    }

    /**
     * Applies a two-voice chorus (input gain 0.6, output gain 0.9, delays 50 and 60 ms, decays 0.4
     * and 0.32, speeds 0.25 and 0.4 Hz, depths 2 and 1.3 ms) and drops video.
     */
    public String executeHeChang(String inputPath, String outputPath,
                                 OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }

        final String[] command = new String[]{
                "ffmpeg",
                "-i",
                inputPath,
                "-filter",
                "chorus=0.6:0.9:50|60:0.4|0.32:0.25|0.4:2|1.3",
                "-vn",
                outputPath
        };

        int ret = executeCmd(inputPath, command, listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    public String executeGetAudioTrack(String inputPath, String outputPath,
                                       float startTime, float duration,
                                       OnProgressChangedListener listener) {
        final List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inputPath);
        // A duration of 0 copies the whole audio stream, and a failed copy is retried by
        // executeCmd as a re-encode. Otherwise -ss and -t follow -i, so ffmpeg decodes from the
        // start, discards audio before startTime and keeps duration seconds.
        if (duration == 0) {
            commands.add("-acodec");
            commands.add("copy");
        } else {
            commands.add("-ss");
            commands.add(String.valueOf(startTime));
            commands.add("-t");
            commands.add(String.valueOf(duration));
        }
        commands.add("-vn");
        commands.add("-y");
        commands.add(outputPath);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }

        int ret = executeCmd(inputPath, commandline, listener);
        if (ret == 0) {
            return outputPath;
        }
        deleteFile(outputPath);
        return null;
    }

    /**
     * Copies the video stream without re-encoding and drops audio with -an; a missing input
     * returns null before ffmpeg runs.
     */
    public String executeGetVideoTrack(String inputPath, String outputPath,
                                       OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }

        final List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inputPath);
        commands.add("-vcodec");
        commands.add("copy");
        commands.add("-an");
        commands.add("-y");
        commands.add(outputPath);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }

        int ret = executeCmd(inputPath, commandline, listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    /**
     * No existence checks; the audio path is the source given to executeCmd. Without -map,
     * ffmpeg's default stream selection picks one video and one audio stream across both inputs;
     * video is copied and audio is encoded for the output container.
     */
    public String executeMergeAudioVideo(String videoFilePath,
                                         String audioFilePath, String outputFilePath,
                                         OnProgressChangedListener listener) {
        int ret = executeCmd(audioFilePath, new String[]{
                        "ffmpeg",
                        "-i",
                        videoFilePath,
                        "-i",
                        audioFilePath,
                        "-vcodec",
                        "copy",
                        outputFilePath
                },
                listener);
        if (ret == 0) {
            return outputFilePath;
        } else {
            deleteFile(outputFilePath);
            return null;
        }
    }

    /**
     * Renders the whole audio as one 540x180 waveform image in white, written as a single frame.
     */
    public String executeShowwavespic(String inputFilePath, String outputFilePath,
                                      OnProgressChangedListener listener) {
        if (!fileExist(inputFilePath)) {
            return null;
        }

        int ret = executeCmd(inputFilePath, new String[]{
                        "ffmpeg",
                        "-i",
                        inputFilePath,
                        "-filter_complex",
                        "showwavespic=s=540x180:colors=0xffffff",
                        "-vframes",
                        "1",
                        outputFilePath
                },
                listener);
        if (ret == 0) {
            return outputFilePath;
        } else {
            deleteFile(outputFilePath);
            return null;
        }
    }

    /**
     * pan keeps the left channel and inverts the right, then -ac 1 sums them into one channel, so
     * sound that is identical in both channels, usually a centered voice, cancels out while side
     * content remains.
     */
    public String executeWeakenVoice(String inputFilePath,
                                     String outputFilePath,
                                     OnProgressChangedListener listener) {
        if (!fileExist(inputFilePath)) {
            return null;
        }

        String[] commands = {
                "ffmpeg",
                "-i",
                inputFilePath,
                "-af",
                "pan='stereo|c0=c0|c1=-1*c1'",
                "-ac",
                "1",
                "-vn",
                outputFilePath
        };

        int ret = executeCmd(inputFilePath, commands, listener);
        if (ret == 0) {
            return outputFilePath;
        } else {
            deleteFile(outputFilePath);
            return null;
        }
    }

    /**
     * atempo changes tempo without changing pitch; a speed of 1.5 gives an output two thirds as
     * long.
     */
    public String executeAdjustAudioSpeed(String audioFileSrc, String outputFile,
                                          float speed, OnProgressChangedListener listener) {
        if (!fileExist(audioFileSrc)) {
            return null;
        }

        String ch = "[0:a]atempo=" + speed;
        final String[] command = new String[]{
                "ffmpeg",
                "-i",
                audioFileSrc,
                "-filter_complex",
                ch + "[a]",
                "-map",
                "[a]",
                outputFile
        };

        int ret = executeCmd(audioFileSrc, command, listener);
        if (ret == 0) {
            return outputFile;
        } else {
            deleteFile(outputFile);
            return null;
        }
    }

    /**
     * quality selects the sample rate through setQuality: 0 keeps ffmpeg's default, 1 gives 44100
     * Hz and any other value 8000 Hz; the output format follows outputFile's extension.
     */
    public String executeConvertWAVToMP3(String inputFile, String outputFile, int quality,
                                         OnProgressChangedListener listener) {
        if (!fileExist(inputFile)) {
            return null;
        }

        int ret = executeCmd(inputFile,
                setQuality(new String[]{
                        "ffmpeg",
                        "-i",
                        inputFile,
                        "-vn",
                        outputFile
                }, quality),
                listener);
        if (ret == 0) {
            return outputFile;
        } else {
            deleteFile(outputFile);
            return null;
        }
    }

    /**
     * -ss before -i seeks in the input before decoding, -t keeps duration seconds, and the audio
     * is copied; a failed copy is retried by executeCmd as a re-encode.
     */
    public String executeCutAudio(String inputPath, String outputPath,
                                  float startTime, float duration,
                                  OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }
        int ret = executeCmd(inputPath, new String[]{
                        "ffmpeg",
                        "-ss",
                        startTime + "",
                        "-i",
                        inputPath,
                        "-t",
                        duration + "",
                        "-vn",
                        "-acodec",
                        "copy",
                        "-y",
                        outputPath
                },
                listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    /**
     * Generates duration seconds of silence from the lavfi anullsrc source, always mono at 44100
     * Hz; no source file is registered.
     */
    public String executeCreateSilentAudio(float duration, String outputFile,
                                           OnProgressChangedListener listener) {
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-f");
        commands.add("lavfi");
        commands.add("-t");
        commands.add("" + duration);
        commands.add("-i");
        commands.add("anullsrc=channel_layout=mono:sample_rate=44100");
        commands.add(outputFile);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }
        int ret = executeCmd(null, commandline, listener);
        if (ret == 0) {
            return outputFile;
        } else {
            deleteFile(outputFile);
            return null;
        }
    }

    /**
     * channelCount of 2 or more gives stereo, anything else mono; bitrate is in kbit/s, so 128
     * adds -b:a 128k, and 0 leaves the encoder default.
     */
    public String createSilenceAudio(String outputFileName, float duration,
                                     int channelCount, int sampleRate, int bitrate,
                                     OnProgressChangedListener listener) {
        String channelLayout = "mono";
        if (channelCount >= 2) {
            channelLayout = "stereo";
        }
        List<String> cmdList = new ArrayList<>();
        cmdList.add("ffmpeg");
        cmdList.add("-f");
        cmdList.add("lavfi");
        cmdList.add("-t");
        cmdList.add("" + duration);
        cmdList.add("-i");
        cmdList.add("anullsrc=r=" + sampleRate + ":cl=" + channelLayout);
        if (bitrate != 0) {
            cmdList.add("-b:a");
            cmdList.add(bitrate + "k");
        }
        cmdList.add(outputFileName);
        final String[] commands = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++) {
            commands[i] = cmdList.get(i);
        }
        String ret = null;
        if (executeCmd(null, commands, listener) == 0) {
            ret = outputFileName;
        } else {
            deleteFile(outputFileName);
        }
        return ret;
    }

    /**
     * Chains one equalizer filter per band, with widths in Hz; the three arrays are read by
     * position, so widths and gains must be at least as long as frequencies.
     */
    public String executeEqualizer(String inputPath, String outputPath,
                                   int[] frequencies, int[] widths,
                                   int[] gains, OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inputPath);
        commands.add("-filter");

        StringBuilder filterBuilder = new StringBuilder(frequencies.length * 45);

        boolean clipFound = false;
        for (int cur = 0; cur < frequencies.length; cur++) {
            // Any band boosted by more than 10 dB switches to a chain with headroom around it.
            if (gains[cur] > 10) {
                clipFound = true;
            }

            // Widths outside 0..999 are set to 999 in the caller's own array.
            if (widths[cur] < 0 || widths[cur] > 999) {
                widths[cur] = 999;
            }
            filterBuilder.append("equalizer=")
                    .append("f=").append(frequencies[cur])
                    .append(":")
                    .append("width_type=h")
                    .append(":")
                    .append("width=").append(widths[cur])
                    .append(":")
                    .append("g=").append(gains[cur])
                    .append(",");
        }
        String eqCmd;
        // Example with one band f=100, width=200, g=12:
        // volume=-6dB,equalizer=f=100:width_type=h:width=200:g=12,volume=1.5, where the builder's
        // trailing comma separates the last band from volume=1.5. With g=6 the trailing comma is
        // removed and the chain is just the equalizer.
        if (clipFound) {
            eqCmd = "volume=-6dB," + filterBuilder.toString() + "volume=1.5";
        } else {
            filterBuilder.deleteCharAt(filterBuilder.length() - 1);
            eqCmd = filterBuilder.toString();
        }
        commands.add(eqCmd);
        commands.add("-vn");
        commands.add(outputPath);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }

        int ret = executeCmd(inputPath, commandline, listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    public String executeSetAudioGain(String inputPath, String outputPath,
                                      float dbGain, boolean isOutputPure,
                                      OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }
        // Example: dbGain -3 gives volume=-3.0dB.
        String gainCmd = "volume=" + dbGain + "dB";

        String[] commandline;
        // isOutputPure adds -vn so the output holds audio only; otherwise ffmpeg's default stream
        // selection may keep video too.
        if (isOutputPure) {
            commandline = new String[]{
                    "ffmpeg", "-i", inputPath,
                    "-filter", gainCmd,
                    "-vn", outputPath
            };
        } else {
            commandline = new String[]{
                    "ffmpeg", "-i", inputPath,
                    "-filter", gainCmd,
                    outputPath
            };
        }

        int ret = executeCmd(inputPath, commandline, listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    public String executeSetVolume(String inputPath, String outputPath,
                                   float factor, boolean isOutputPure,
                                   OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }
        // factor is a linear multiplier: 0.5 halves the amplitude and 2 doubles it.
        String filterCmd = "volume=" + factor;

        String[] commandline;
        if (isOutputPure) {
            commandline = new String[]{
                    "ffmpeg", "-i", inputPath,
                    "-filter", filterCmd,
                    "-vn", outputPath
            };
        } else {
            commandline = new String[]{
                    "ffmpeg", "-i", inputPath,
                    "-filter", filterCmd,
                    outputPath
            };
        }

        int ret = executeCmd(inputPath, commandline, listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    public String executeCompressAudio(String inputPath, String outputPath,
                                       float compressRatio,
                                       int channelCount, int sampleRate, int bitrate,
                                       OnProgressChangedListener listener) {
        if (!fileExist(inputPath)) {
            return null;
        }
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(inputPath);
        // A ratio strictly between 0 and 1 caps the output size and ignores bitrate, sample rate
        // and channel count; otherwise each of those three is added only when positive.
        if (compressRatio > 0 && compressRatio < 1) {
            commands.add("-fs");
            // Example: a 2,000,000-byte input with ratio 0.5 gives -fs 1000000, and ffmpeg stops
            // writing once the output reaches that many bytes.
            int newSize = (int) (new File(inputPath).length() * compressRatio);
            commands.add(newSize + "");
        } else {
            if (bitrate > 0) {
                commands.add("-ab");
                // Passed as a bare number, so ffmpeg reads it in bit/s; 128000 means 128 kbit/s.
                commands.add(bitrate + "");
            }

            if (sampleRate > 0) {
                commands.add("-ar");
                commands.add(sampleRate + "");
            }

            if (channelCount > 0) {
                commands.add("-ac");
                commands.add(channelCount + "");
            }
        }

        commands.add("-vn");
        commands.add(outputPath);

        final String[] commandline = new String[commands.size()];
        for (int i = 0; i < commands.size(); i++) {
            commandline[i] = commands.get(i);
        }

        int ret = executeCmd(inputPath, commandline, listener);
        if (ret == 0) {
            return outputPath;
        } else {
            deleteFile(outputPath);
            return null;
        }
    }

    /**
     * Inserts "-ar" and a sample rate just before the last element, which must be the output path.
     * Example: {"ffmpeg","-i","in.wav","-vn","out.mp3"} with rate 1 becomes
     * {"ffmpeg","-i","in.wav","-vn","-ar","44100","out.mp3"}.
     */
    private String[] setQuality(String[] commands, int rate) {
        String[] newCmd = commands;
        if (rate == 0) {
            return newCmd;
        }

        newCmd = new String[commands.length + 2];
        String outFile = commands[commands.length - 1];
        System.arraycopy(commands, 0, newCmd, 0, commands.length - 1);

        newCmd[commands.length - 1] = "-ar";
        String sampleRate;
        if (rate == 1) {
            sampleRate = "44100";
        } else {
            sampleRate = "8000";
        }

        newCmd[commands.length] = sampleRate;
        newCmd[commands.length + 1] = outFile;
        return newCmd;

    }

    /**
     * Writes content as UTF-8, appending when append is true; exceptions are printed and
     * swallowed, so a failed write only shows up later when ffmpeg reads the file.
     */
    private void save(File file, boolean append, String content) {
        try (FileOutputStream stream = new FileOutputStream(file, append)) {
            writeQuiet(stream, content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes ownership of the stream: writes, flushes and closes it, then returns true; any failure
     * surfaces as an IOException instead.
     */
    private boolean write(OutputStream stream, byte[] data, int offset, int length) throws IOException {
        stream.write(data, offset, length);
        stream.flush();
        stream.close();
        return true;
    }

    /**
     * Writes the whole array and closes the stream through write().
     */
    private boolean writeQuiet(OutputStream stream, byte[] data) throws IOException {
        return write(stream, data, 0, data.length);
    }
}
