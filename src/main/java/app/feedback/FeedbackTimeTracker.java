/*
 * Remembers, for each feedback thread id, the latest message time recorded for it, so that a
 * thread with a newer update time can be flagged as needing an update. At creation, the single
 * instance loads the stored times on a worker through the event bus. It writes them back through
 * the same bus whenever a time advances. The times are kept in a cache file named timeMap as
 * comma-separated id:time pairs. recordTime does nothing until the first load has finished,
 * because the load replaces the whole map.
 */
package app.feedback;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.media.FileUtils;
import app.model.FeedbackRecord;
import app.sdk.AdSdk;
import app.download.EventBus;

public class FeedbackTimeTracker implements EventBus.Callback {
    private HashMap<String, Long> timeMap;
    /**
     * Set once the load message has run, whether or not a file was found.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    private FeedbackTimeTracker() {
        // 1: load the stored times
        EventBus.sendToWorker(this, 1);
    }

    private boolean isNewerThanRecorded(FeedbackRecord thread) {
        Long time = timeMap.get(thread.getFeedId());

        // A thread with no recorded time counts as newer.
        if (time==null) {
            return true;
        }

        long remoteTime = thread.getUpdateTime();

        return remoteTime>time;
    }

    public static FeedbackTimeTracker getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isUpdateNeeded(FeedbackRecord thread) {
        if (timeMap==null) {
            // No stored times at all, whether from a missing file or because loading has not
            // finished, means every thread needs an update.
            return true;
        }

        return isNewerThanRecorded(thread);
    }

    @Override
    public void onMessage(int type, int w, int h, Object obj) {
        if (type==1) {
            File file = new File(AdSdk.getInstance().getCacheDir(), "timeMap");

            if (file.exists()) {
                String content = FileUtils.readFileText(file);

                if (!TextUtils.isEmpty(content)) {
                    // The text "a:1500,b:2000" loads two entries; a pair without exactly one colon
                    // is skipped, and a non-numeric time is caught and skipped.
                    String[] pairs = content.split(",");

                    if(pairs.length!=0) {
                        timeMap = new HashMap<>();

                        for (String pair : pairs) {
                            String[] entry = pair.split(":");

                            if(entry.length==2) {
                                try {
                                    timeMap.put(entry[0], Long.parseLong(entry[1]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                timeMap = null;
            }

            loaded.set(true);
        } else if (type==2) {
            // Serialised under the same class lock that recordTime holds while it changes the map,
            // so the write sees the map in one consistent state.
            synchronized (FeedbackTimeTracker.class) {
                Iterator<Map.Entry<String, Long>> iterator = timeMap.entrySet().iterator();

                // An empty map writes nothing, leaving any earlier file as it is.
                if (iterator.hasNext()) {
                    StringBuilder builder = new StringBuilder();

                    while (true) {
                        Map.Entry<String, Long> entry = iterator.next();
                        String key = entry.getKey();
                        Long value = entry.getValue();

                        builder.append(key);
                        builder.append(":");
                        builder.append(value);

                        if (!iterator.hasNext()) {
                            break;
                        }

                        builder.append(",");
                    }

                    File file = new File(AdSdk.getInstance().getCacheDir(), "timeMap");
                    FileUtils.saveToFile(builder.toString(), file, false);
                }
            }
        }
    }

    public void recordTime(String feedId, long time) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        if (loaded.get()) {
            synchronized (FeedbackTimeTracker.class) {
                if (timeMap==null) {
                    timeMap = new HashMap<>();
                }

                Long oldTime = timeMap.get(feedId);

                // Times only move forward: with 1,500 stored, 2,000 replaces it and triggers a
                // save, while 1,000 is ignored.
                if (oldTime==null || time>oldTime) {
                    timeMap.put(feedId, time);
                    // 2: save the times
                    EventBus.sendToWorker(this, 2);
                }
            }
        }
    }

    /**
     * The holder class creates the instance on the first getInstance call, which also starts the
     * load.
     */
    private static class InstanceHolder {
        private static final FeedbackTimeTracker instance = new FeedbackTimeTracker();
    }
}
