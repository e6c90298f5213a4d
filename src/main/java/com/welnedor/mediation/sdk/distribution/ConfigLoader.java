/*
 * Builds a map of placement loaders, keyed by position code, from a JSON configuration and hands
 * it to a listener on a background thread. start records the settings and starts a thread running
 * run. With caching on, run launches a download in a second thread and reads the cache file, then
 * falls back to the bundled asset file when the cache yields nothing. The download decrypts the
 * server payload and overwrites the cache file without being awaited. parseConfig turns each array
 * entry into a PlacementLoader whose adapters come from parseAdapters.
 */
package com.welnedor.mediation.sdk.distribution;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.welnedor.common.ConfigKeystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.HashUtils;

import utils.AppInfo;

/**
 * 配置加载器
 */
class ConfigLoader implements Runnable {

    /**
     * When true, parseAdapters appends a platform 122 adapter after the configured ones.
     */
    private boolean useFallback;
    /**
     * When true, run reads the cache file and starts a download; when false, only the asset file
     * is used.
     */
    private boolean useCache;
    private ConfigListener listener;
    private String position;
    /**
     * Asset file suffix; loadAssetConfig sets it to null after failing to open the suffixed file.
     */
    private String variant;
    private WeakReference<Context> contextRef;

    static String sourceUrl;
    /**
     * Written by downloadConfig and read by loadCacheConfig, both in the app's external cache
     * directory.
     */
    static String cacheFileName = "mediation.dat";

    interface ConfigListener {
        /**
         * Called on the loader thread, with null when no configuration text was found.
         */
        void onConfigParsed(Context context, Map<String, PlacementLoader> configs);
    }


    private void downloadConfig(Context context, String position) {
        FileOutputStream fos = null;
        Response response = null;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (AdLog.isDebug()) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                builder.addInterceptor(interceptor);
            }

            Request.Builder requestBuilder = new Request.Builder();

            // Connect, read and write each time out after 5 seconds; the URL is the API base, then
            // the position, a slash and the app id.
            Call call = builder.connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
                    .newCall(requestBuilder
                            .url(ApiConstants.adApiUrl + position + "/" + AppInfo.getId(context))
                            .get()
                            .build());

            response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String str = body.string();
                    JSONObject jsonObject = new JSONObject(str);
                    // Only status 0 is stored; any other status, a non-2xx response or an empty
                    // body leaves the existing cache file as it was.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        ConfigKeystore keystore = new ConfigKeystore();
                        // The lowercased MD5 of the keystore key acts as the AES key, with the
                        // keystore IV, to decrypt the data field before trimming.
                        String content = HashUtils.md5(keystore.getAESKey()).toLowerCase();
                        content = HashUtils.decryptAES(content, keystore.getAESIv(), jsonObject.getString("data")).trim();

                        File file = new File(context.getExternalCacheDir(), cacheFileName);

                        fos = new FileOutputStream(file);
                        fos.write(content.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            AdLog.logErrorWithThrowable(e, "download configuration failure");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    private String loadAssetConfig(Context context) {
        AdLog.logDebug("load configuration from assets.");
        AssetManager assets = context.getAssets();
        try {
            // With a variant such as "b", the file mediation_b.json is tried first.
            InputStream is = TextUtils.isEmpty(variant) ? assets.open("mediation.json") : assets.open("mediation_" + variant + ".json");
            return readStream(is);
        } catch (IOException e) {
            if (TextUtils.isEmpty(variant)) {
                AdLog.logWarningWithThrowable(e, "load configuration form assets failure.");
                return null;
            } else {
                // Clearing the variant makes the recursive call open mediation.json, so recursion
                // goes at most one level deep, and a failure there returns null.
                variant = null;
            }
            return loadAssetConfig(context);
        }
    }

    private String loadCacheConfig(Context context) {
        AdLog.logDebug("load configuration from local.");
        File file = new File(context.getExternalCacheDir(), cacheFileName);
        // A missing, unreadable or failing file yields null, which run treats like empty content.
        if (!file.exists()) {
            AdLog.logWarning("configuration file is not exists.");
            return null;
        }
        if (!file.canRead()) {
            AdLog.logWarning("configuration file can not read.");
            return null;
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            AdLog.logWarningWithThrowable(e, "load configuration form local failure.");
            return null;
        }
    }

    private void notifyListener(Context context, Map<String, PlacementLoader> map) {
        if (listener != null) {
            listener.onConfigParsed(context, map);
        }
    }

    private Map<String, PlacementLoader> parseConfig(String content) {
        // Null or empty text gives a null map rather than an empty one.
        if (content == null || content.isEmpty()) {
            return null;
        } else {
            Map<String, PlacementLoader> result = new HashMap<>();
            try {
                JSONArray root = new JSONArray(content);
                final int size = root.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = root.optJSONObject(i);
                    String code = jsonObject.optString("position_code");
                    int id = jsonObject.optInt("id");
                    String name = jsonObject.optString("name");
                    PlacementLoader dist = new PlacementLoader(id, name, code);
                    dist.setAdapters(parseAdapters(code, jsonObject.optJSONArray("ads")));
                    // Entries with the same position code overwrite earlier ones, so the last one
                    // wins.
                    result.put(code, dist);
                }
            } catch (JSONException e) {
                // A JSON error is logged and the entries parsed before it are still returned.
                AdLog.logWarningWithThrowable(e, "parse configuration error");
            }
            return result;
        }
    }

    private List<AdAdapter> parseAdapters(String position, JSONArray array) {
        if (array == null) {
            return null;
        }
        List<AdAdapter> list = new ArrayList<>();
        String adtype = null;
        Map<String, Object> extra = null;
        final int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            int platform = jsonObject.optInt("platform");
            // optString gives an empty string, not null, for a missing type, so adtype is non-null
            // once any entry has been read.
            adtype = jsonObject.optString("type");
            JSONObject params = jsonObject.optJSONObject("params");
            // Entries without a params object create no adapter, though their type still becomes
            // the last type used by the fallback.
            if (params != null) {
                extra = new HashMap<>();
                Iterator<String> it = params.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    extra.put(key, params.opt(key));
                }
                AdAdapter adapter = AdapterFactory.createAdapter(position, platform, adtype);
                if (adapter == null) {
                    AdLog.logError("no adapter found for <%d, %s>", platform, adtype);
                } else {
                    adapter.setExtras(extra);
                    AdLog.logInfo("position:" + position + ", adapter:" + adapter + ", " + adapter.getUnitId());
                    list.add(adapter);
                }
            }
        }
        // Append a reserve adapter using the last ad type and params
        if (useFallback && adtype != null) {
            // The fallback gets the map of the last entry that had params, the same object given
            // to that adapter, or null if no entry had params; an empty ads array adds nothing.
            AdAdapter adapter = AdapterFactory.createAdapter(position, 122, adtype);
            if (adapter != null) {
                adapter.setExtras(extra);
                list.add(adapter);
            }
        }
        return list;
    }

    private String readStream(InputStream is) throws IOException {

        StringBuilder builder = new StringBuilder();
        // Reads in chunks of up to 256 KB, decoding each chunk as UTF-8, and closes the stream
        // once the end is reached.
        final byte[] buf = new byte[1024 * 256];
        int len = 0;
        while ((len = is.read(buf)) != -1) {
            builder.append(new String(buf, 0, len, StandardCharsets.UTF_8));
        }
        is.close();
        return builder.toString();
    }

    public void start(Context context, String position, String variant, boolean useCache, boolean useFallback, ConfigListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.position = position;
        this.variant = variant;
        this.listener = listener;
        this.useCache = useCache;
        this.useFallback = useFallback;
        // Each call starts a new thread; the listener is invoked from that thread, not the
        // caller's.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        String content = null;
        Context context = contextRef.get();
        if (useCache) {
            new Thread() {
                @Override
                public void run() {
                    Context context = contextRef.get();
                    if (context == null) {
                        return;
                    }
                    downloadConfig(context, position);
                }
            }.start();
            // Runs without waiting for the download thread, so the text comes from a file stored
            // earlier, if there is one.
            content = loadCacheConfig(context);
        }
        if (TextUtils.isEmpty(content)) {
            // Falls back to the assets when caching is off or the cache gave nothing.
            content = loadAssetConfig(context);
        }
        Map<String, PlacementLoader> map = parseConfig(content);
        notifyListener(context, map);
    }
}
