/*
 * Shows audio durations as mm:ss text in TextViews and works out missing ones in the background,
 * one file at a time. load first uses the duration the source already holds, then an LRU cache
 * keyed by file modification time plus path, and otherwise queues a request. startNext runs the
 * request at the head of the queue on an AsyncTask and sets the running flag. When the task ends,
 * onLoadFinished removes that head, caches the result, and updates the view if its tag still holds
 * the same path. It then clears the flag and starts the next request, so the queue is worked
 * through one at a time on the UI thread.
 */
package app.media;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.collection.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DurationLoader {

    private static final DurationLoader instance = new DurationLoader();
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Holds up to 100 pending requests; the head stays in the queue while its load runs and is
     * removed only when that load finishes.
     */
    private final ArrayBlockingQueue<LoadRequest> requestQueue = new ArrayBlockingQueue<>(100);

    /**
     * LruCache's default size counts entries, so this keeps at most 128 durations.
     */
    private final LruCache<String, Long> durationCache = new LruCache<>(128);

    private static class LoadRequest {
        private final DurationSource source;
        /**
         * Soft reference so a queued request does not keep a discarded view alive; once cleared,
         * startNext drops the request without loading it.
         */
        private final SoftReference<TextView> viewRef;

        private LoadRequest(TextView v, DurationSource source) {
            // The path becomes the view's tag so onLoadFinished can tell whether the view still
            // waits for this source or has been given to another item since.
            v.setTag(source.getPath());
            this.viewRef = new SoftReference<>(v);
            this.source = source;
        }

        TextView getView() {
            if (viewRef == null) {
                return null;
            }
            return viewRef.get();
        }
    }

    private static class DurationTask extends AsyncTask<DurationSource, Void, Void> {

        private Runnable callback;

        private void run(DurationSource source, Runnable callback) {
            this.callback = callback;
            execute(source);
        }

        @Override
        protected Void doInBackground(DurationSource... source) {
            DurationSource d = source[0];
            // A zero result leaves the source's duration unchanged.
            long duration = MediaUtils.getAudioDuration(d.getPath());
            if (duration != 0) {
                d.setDuration(duration);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    private DurationLoader() {
    }

    private void setDurationText(TextView view, long duration) {
        // Clearing the tag means a load that finishes later for a path this view once waited on no
        // longer matches and cannot overwrite this text.
        view.setTag(null);
        view.setText(MediaUtils.formatDurationMmSs(duration));
    }

    private String cacheKey(String path) {
        // Modification time prefixed to the path, e.g. 5000 and "/a.mp3" give "5000/a.mp3", so a
        // rewritten file misses its old entry; a missing file gives a 0 prefix.
        return new File(path).lastModified() + path;
    }

    public static DurationLoader getInstance() {
        return instance;
    }


    @UiThread
    private void onLoadFinished() {
        // The head is the request startNext started, because startNext only peeks at it.
        LoadRequest request = requestQueue.poll();
        if (request != null) {
            DurationSource source = request.source;
            if (source != null) {
                // Whatever the source holds is cached, zero included; load treats a cached zero
                // like a miss and queues the file again.
                durationCache.put(cacheKey(source.getPath()), source.getDuration());
                TextView view = request.getView();
                if (view != null) {
                    Object tag = view.getTag();
                    // Only a view still tagged with this path is updated, so a view reused for a
                    // different file keeps its own pending state.
                    if (tag != null && tag.equals(source.getPath())) {
                        setDurationText(view, source.getDuration());
                    }
                }
            }
        }
        // The flag must be cleared before startNext, which returns at once while a load is marked
        // running.
        running.set(false);
        startNext();
    }

    private boolean isIdle() {
        return !running.get();
    }

    @UiThread
    private void startNext() {
        if (!isIdle()) {
            return;
        }
        // Peek rather than poll: the request stays queued while running and onLoadFinished removes
        // it.
        LoadRequest request = requestQueue.peek();
        if (request == null) {
            return;
        }
        DurationSource s = request.source;
        TextView view = request.getView();
        if (s != null && view != null) {
            synchronized (DurationLoader.class) {
                // Checked again under the lock so two calls that both saw an idle loader cannot
                // start two tasks.
                if (isIdle()) {
                    String path = s.getPath();
                    if (TextUtils.isEmpty(path)) {
                        // An empty path cannot be read, so the request is discarded and the next
                        // one tried.
                        requestQueue.poll();
                        startNext();
                        return;
                    }
                    running.set(true);
                    new DurationTask().run(s, this::onLoadFinished);
                }
            }
        } else {
            // A request whose view was collected or whose source is null is discarded and the next
            // one tried.
            requestQueue.poll();
            startNext();
        }
    }

    public interface DurationSource {
        long getDuration();

        void setDuration(long duration);

        String getPath();
    }

    public <T extends TextView> void load(T view, DurationSource source) {
        if (view == null || source == null) {
            return;
        }
        String path = source.getPath();
        // A null path cannot be looked up, so the view shows zero right away.
        if (path == null) {
            setDurationText(view, 0);
            return;
        }
        long duration = source.getDuration();
        // Zero means the duration is unknown, so the cache is consulted.
        if (duration == 0) {
            Long d = durationCache.get(cacheKey(path));
            if (d != null) {
                duration = d;
            }
        }
        if (duration == 0) {
            // When 100 requests are already queued, offer returns false and nothing is started for
            // this view.
            if (requestQueue.offer(new LoadRequest(view, source))) {
                startNext();
            }
        } else {
            setDurationText(view, duration);
        }
    }
}
