/*
 * Base for JSON API calls. request checks the URL and may answer from CacheManager; otherwise it
 * signs the params and sends them with HttpRequester. The reply goes through onResponse or
 * onFailure to the subclass's onSuccess or onError. A reply with status 0 carries a data string,
 * which is also cached under the key recorded for that request id.
 */
package app.music;

import android.util.SparseArray;

import app.core2.AppCore;
import app.download.HttpRequester;
import app.util.RequestSigner;

import java.util.TreeMap;

import org.json.JSONObject;

public abstract class JsonCallback {

    /**
     * Maps request id to cache key; the key is null when caching is off. Each entry is removed on
     * its response or failure.
     */
    private SparseArray<String> keyMap;
    private int lastRequestId;

    private String buildKey(String url, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        for (String name : params.keySet()) {
            sb.append(name).append(params.get(name));
        }
        return sb.toString();
    }


    /**
     * onSuccess runs after the try block, so exceptions thrown by subclass code are not reported
     * as failures. A non-zero status reports the msg field.
     */
    public final void onResponse(int id, String data) {
        String result = null;
        try {
            JSONObject jo = new JSONObject(data);
            if (jo.getInt("status") == 0) {
                String payload = jo.getString("data");
                if (keyMap != null) {
                    String key = keyMap.get(id);
                    keyMap.remove(id);
                    CacheManager.getInstance().putAsync(key, payload);
                }
                result = payload;
            } else {
                onFailure(id, jo.getString("msg"));
            }
        } catch (Exception e) {
            onFailure(id, e.getMessage());
        }
        if (result != null) {
            onSuccess(id, result);
        }
    }

    public final void onFailure(int id, String msg) {
        if (keyMap != null) {
            keyMap.remove(id);
        }
        onError(id, msg);
    }

    /**
     * cache duration, 0 is no caching.
     */
    public abstract long cacheDuration();

    public abstract void onError(int id, String msg);

    public abstract void onSuccess(int id, String data);

    public abstract boolean handleCached(String data);

    /**
     * request with url and params.
     *
     * @param url    service uri.
     * @param params request parameters.
     */
    public void request(String url, TreeMap<String, String> params) {
        String lowerUrl = url.toLowerCase();
        if (!lowerUrl.startsWith("https:") && !lowerUrl.startsWith("http:")) {
            onFailure(-8, "URL scheme 'http' or 'https' and colon");
            return;
        }
        long duration = cacheDuration();
        String key = null;
        if (duration > 0) {
            key = buildKey(url, params);
            String cached = CacheManager.getInstance().getCached(key, duration);
            if (cached != null) {
                // try handle cached result.
                if (handleCached(cached)) {
                    return;
                }
            }
        }
        // This mutates the caller's map: vid is added and RequestSigner.sign works on the same
        // map.
        params.put("vid", AppCore.getInstance().getVersionName());
        RequestSigner.sign(params);
        // Ids count up per instance. The final requestId captured by the callback ties each reply
        // to its cache key.
        int requestId = ++lastRequestId;
        if (keyMap == null) {
            keyMap = new SparseArray<>();
        }
        keyMap.put(requestId, key);
        HttpRequester.getInstance().request(url, params, new HttpRequester.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                onResponse(requestId, result);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                JsonCallback.this.onFailure(requestId, errorMessage);
            }
        });
    }
}
