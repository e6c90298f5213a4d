/*
 * Supplies waveform visuals for audio paths to BaseWaveView widgets, preferring sample data and
 * falling back to rendered images. It keeps both kinds in size-30 LRU caches and in per-path files
 * in the wave directory. loadWave serves cache hits directly; otherwise it registers the view and
 * sends message 4 through EventBus. onMessage then runs a chain: 4 computes samples with WaveTask,
 * on failure 1 renders an image with VideoEditor, and on failure 2 retries with FFmpegHelper. Each
 * result goes through storeResult, which posts it as type 3 to reach the waiting views and may
 * persist it, while 5 pushes partial samples during a task.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lansosdk.videoeditor.VideoEditor;
import com.welnedor.ffmpeg.FFmpegHelper;
import com.solvavan.supersound.App;
import com.solvavan.supersound.view.BaseWaveView;

import app.download.EventBus;
import app.waveform.WaveData;
import app.waveform.WaveListener;
import app.waveform.WaveTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaveCache implements EventBus.Callback {

    /**
     * Views awaiting a rendered image, one per path; a later loadWave for the same path replaces
     * the earlier view.
     */
    private final HashMap<String, ImageView> imageViews;
    private final LruCache<String, String> imagePaths;
    /**
     * The list is created with a request and removed when sample data arrives or the data task
     * fails, so its presence tells loadWave a request is already pending.
     */
    private final HashMap<String, List<BaseWaveView>> waveViews;
    private final LruCache<String, WaveData> dataCache;

    private WaveCache() {
        imageViews = new HashMap<String, ImageView>();
        imagePaths = new LruCache<String, String>(30);
        waveViews = new HashMap<String, List<BaseWaveView>>();
        dataCache = new LruCache<String, WaveData>(30);
    }

    /**
     * INSTANCE is built by class initialization on the first getInstance call.
     */
    private static class Holder {
        private static final WaveCache INSTANCE = new WaveCache();
    }

    public static WaveCache getInstance() {
        return WaveCache.Holder.INSTANCE;
    }


    /**
     * Names the sample-data cache file by the path's md5; if md5 is null the current time is used,
     * so such a path never finds an existing file.
     */
    private File getDataFile(String path) {
        Object md5 = MediaUtils.md5(path);
        return new File(FileUtils.getWaveDir(),
                (md5 == null ? System.currentTimeMillis() : md5) + ".awdata");
    }

    /**
     * Same naming as getDataFile with the .awave suffix, used for cached waveform images.
     */
    private String getWaveFile(String path) {
        Object md5 = MediaUtils.md5(path);
        File file = new File(FileUtils.getWaveDir(),
                (md5 == null ? System.currentTimeMillis() : md5) + ".awave");
        return file.getAbsolutePath();
    }

    /**
     * Carries one result from storeResult to the type-3 handler: type 1 is an image at outputPath,
     * type 0 is sample data, either inline in samples or, when samples is null, in the text file
     * at outputPath.
     */
    private static class Message2 {
        String path;
        String outputPath;
        int type;
        int duration;
        short[] samples;
    }


    private void setBitmapFromFile(ImageView imageView, String file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving the bitmap's
        // memory.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file, opts));
    }

    /**
     * Parses the text storeResult writes: the duration, then one comma-separated value per sample,
     * e.g. "3000,12,-40,7" gives duration 3000 and samples {12, -40, 7}. Any read or parse error
     * is printed and leaves the view unchanged.
     */
    private void loadWaveFromFile(BaseWaveView view, String file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // The whole file is read in one call sized by available().
            byte[] buf = new byte[fis.available()];
            int len = fis.read(buf);
            String str = new String(buf, 0, len);
            String[] datas = str.split(",");
            short[] dd = new short[datas.length - 1];
            int out = Integer.parseInt(datas[0]);
            for (int i = 0, size = dd.length; i < size; i++) {
                dd[i] = Short.parseShort(datas[i + 1]);
            }
            view.setData(dd, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the result in the matching in-memory cache, posts it as type 3 for the waiting
     * views, then writes it to dataFile when priority is 1; callers pass 2 for results already
     * loaded from disk so they are not rewritten.
     */
    private void storeResult(int priority, String path, String outputPath, String dataFile,
                             int type, WaveData di) {

        Message2 msg = new Message2();
        if (type == 1) {
            imagePaths.put(path, outputPath);
        } else {
            // di is null when the data came from the disk file; dataCache is then left as is and
            // the views read the file themselves.
            if (di != null) {
                dataCache.put(path, di);
                msg.duration = di.duration;
                msg.samples = di.samples;
            }
        }
        msg.type = type;
        msg.path = path;
        msg.outputPath = outputPath;
        EventBus.post(this, 3, msg);

        // only priority 1 persists the result to the cache file
        if (priority == 1) {
            if (type == 1) {
                // The rendered image is copied into the .awave cache file.
                FileUtils.copyFile(outputPath, dataFile, false, true, false);
            } else {
                if (di != null) {
                    // Builds the duration-first comma-separated text that loadWaveFromFile parses
                    // back.
                    StringBuilder sb = new StringBuilder();
                    sb.append(di.duration);
                    for (short s : di.samples) {
                        sb.append(",");
                        sb.append(s);
                    }
                    try (FileOutputStream fos = new FileOutputStream(dataFile)) {
                        fos.write(sb.toString().getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Dispatches on msgType; the value arriving as index is what storeResult receives as its
     * priority, so it decides whether a fresh result is persisted.
     */
    @Override
    public void onMessage(int msgType, int priority, int index, Object obj) {

        switch (msgType) {
            case 1:
                String path = (String) obj;
                String dataFile = getWaveFile(path);

                // A cached image file is reused with priority 2, skipping generation and the disk
                // write.
                if (new File(dataFile).exists()) {
                    storeResult(2, path, dataFile, dataFile,
                            1, null);
                    return;
                }
                VideoEditor mSDK = new VideoEditor();
                String outFile = mSDK.executeShowwavespic(path, FileUtils.createTempPath(".jpg"));
                // An empty result hands the same path on as message 2 to try the FFmpegHelper
                // renderer.
                if (TextUtils.isEmpty(outFile)) {
                    EventBus.sendNext(this, 2,
                            priority, index, path);
                } else {
                    storeResult(index, path, outFile, dataFile,
                            1, null);
                }
                break;
            case 2:
                path = (String) obj;
                outFile = FFmpegHelper.singleton(App.instance.getApplicationContext())
                        .executeShowwavespic(path, FileUtils.createTempPath(".jpg"), null);

                // Last fallback: on failure the waiting image view is dropped and the path gets no
                // waveform.
                if (TextUtils.isEmpty(outFile)) {
                    imageViews.remove(path);
                } else {
                    storeResult(index, path, outFile, getWaveFile(path),
                            1, null);
                }
                break;
            case 4:
                final String wavePath = (String) obj;
                File file = getDataFile(wavePath);
                final String absPath = file.getAbsolutePath();
                // A cached data file is sent with no samples, so the views parse it in
                // loadWaveFromFile and dataCache stays empty for this path.
                if (file.exists()) {
                    storeResult(2, wavePath, absPath, absPath,
                            0, null);
                    return;
                }
                WaveTask task = WaveTask.create(wavePath, 72);
                task.setListener(new WaveListener() {
                    @Override
                    public void onComplete(WaveData waveData) {
                        // Failure drops the data waiters and falls back to an image via message 1;
                        // the view registered in imageViews can still receive it.
                        if (waveData == null) {
                            waveViews.remove(wavePath);
                            EventBus.sendNext(WaveCache.this, 1,
                                    priority, index, wavePath);
                        } else {
                            // Stored under the path reported by the task and written to absPath
                            // when index is 1.
                            storeResult(index, waveData.path, null, absPath,
                                    0, waveData);
                        }
                    }

                    @Override
                    public void onProgress(WaveData waveData) {
                        // Partial data goes out as message 5 and is shown on views still
                        // registered for the path.
                        EventBus.send(WaveCache.this,
                                5, priority, index, waveData);
                    }
                });
                task.start();
                break;
            case 3:
                if (obj instanceof Message2) {
                    Message2 msg = (Message2) obj;
                    if (msg.type == 1) {
                        ImageView iv = imageViews.remove(msg.path);
                        // The tag check skips views that loadWave has since bound to another path.
                        if (iv != null && msg.path.equals(iv.getTag())) {
                            setBitmapFromFile(iv, msg.outputPath);
                        }
                    } else if (msg.type == 0) {
                        // Sample data supersedes the image, so the pending image registration is
                        // dropped as well.
                        imageViews.remove(msg.path);
                        List<BaseWaveView> wws = waveViews.remove(msg.path);
                        if (wws != null) {
                            for (BaseWaveView ww : wws) {
                                if (ww != null && msg.path.equals(ww.getTag())) {
                                    if (msg.samples == null) {
                                        loadWaveFromFile(ww, msg.outputPath);
                                    } else {
                                        ww.setData(msg.samples, msg.duration);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 5:
                if (obj instanceof WaveData) {
                    WaveData wd = (WaveData) obj;
                    // get rather than remove: views must stay registered for later progress
                    // updates and the final result.
                    List<BaseWaveView> wws = waveViews.get(wd.path);
                    if (wws != null) {
                        for (BaseWaveView ww : wws) {
                            if (ww != null && wd.path.equals(ww.getTag())) {
                                ww.setData(wd.samples, wd.duration);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a cached waveform at once or queues the view for one; only the first view for a path
     * triggers a request, and high selects 1 or 2 for that message's fourth argument.
     */
    public void loadWave(final BaseWaveView wv, final String path, boolean high) {
        if (wv == null || path == null) return;
        // Clearing the view and tagging it with path first lets the handlers' tag checks reject
        // late results for a path shown earlier.
        wv.setData(null, 0);
        wv.setImageBitmap(null);
        wv.setTag(path);

        //first: get data cache
        WaveData spirit1 = dataCache.get(path);
        if (spirit1 != null && spirit1.samples != null) {
            wv.setData(spirit1.samples, spirit1.duration);
            return;
        }

        //second: get image cache
        String imagePath = imagePaths.get(path);
        // The image file may be a temp file that no longer exists, in which case the path is
        // requested again.
        if (imagePath != null && new File(imagePath).exists()) {
            setBitmapFromFile(wv, imagePath);
            return;
        }

        wv.setTag(path);
        imageViews.put(path, wv);
        //final: register the view and request the wave data
        List<BaseWaveView> wws = waveViews.get(path);
        if (wws == null) {
            wws = new ArrayList<BaseWaveView>();
            wws.add(wv);
            waveViews.put(path, wws);
            EventBus.sendToWorker(this, 4, 0,
                    high ? 1 : 2, path);
        } else if (!wws.contains(wv)) {
            wws.add(wv);
        }

    }

    /**
     * Views dropped here stop receiving results still in flight, since the handlers find no
     * registration for them.
     */
    public void clearCaches() {
        imageViews.clear();
        imagePaths.evictAll();
        waveViews.clear();
        dataCache.evictAll();
    }
}
