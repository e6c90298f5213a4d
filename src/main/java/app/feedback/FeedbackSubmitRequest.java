/*
 * Creates a new feedback thread by uploading the category, content, contact, app and device
 * details, optional images and an optional log file. submit stores the category and content so
 * that onSuccess can build the FeedbackRecord from the server's id and update time. The callback
 * receives that record, or null when the request fails or the reply cannot be read. After a record
 * is delivered, the SDK's persist is called.
 */
package app.feedback;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.model.FeedbackRecord;
import app.net.MultipartRequest;
import app.sdk.AdSdk;

public class FeedbackSubmitRequest extends MultipartRequest {
    private ResultCallback<FeedbackRecord> callback;
    private String content;
    private int category;

    /**
     * Serialises a flat string map as JSON object text: each key and value goes between double
     * quotes, in the map's sorted key order, separated by commas; an empty map gives {}.
     */
    private String toJson(TreeMap<String, String> map) {
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

        if (!iterator.hasNext()) {
            return "{}";
        }

        StringBuilder builder = new StringBuilder();
        builder.append('{');

        while (true) {
            Map.Entry<String, String> entry  = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();

            builder.append("\"");
            builder.append(key);
            builder.append("\"");
            builder.append(":");
            builder.append("\"");
            builder.append(value);
            builder.append("\"");

            // The closing brace follows the last entry directly, so no trailing comma is written.
            if (!iterator.hasNext()) {
                return builder.append('}').toString();
            }

            builder.append(",");
        }
    }

    @Override
    public void onFailure(int state, String message) {
        if (callback!=null) {
            callback.onResult(null);
        }
    }

    @Override
    public void onSuccess(int state, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String id = object.getString("id");
            // The server time is in seconds, and records keep milliseconds. If update_time is
            // missing, the current time is used in its place.
            long time = object.optLong("update_time", System.currentTimeMillis()/1000) * 1000;
            FeedbackRecord thread = new FeedbackRecord(id, content, time, category);

            if (callback!=null) {
                callback.onResult(thread);
            }

            AdSdk.getInstance().persist();
        } catch (Exception e) {
            // A reply that is not JSON or has no id is reported as a failure with a null record.
            onFailure(state, e.getMessage());
        }
    }

    public void submit(int category, String content, String contact, ArrayList<File> imageFiles, File logFile) {
        AdSdk adSdk = AdSdk.getInstance();
        // Device details are collected into one map and sent as the extra_info field; because it
        // is a TreeMap, the keys come out as brand, channel, model, sdk_int.
        TreeMap<String, String> extraInfo = new TreeMap<>();

        extraInfo.put("channel", adSdk.getChannel());
        extraInfo.put("sdk_int", "" + Build.VERSION.SDK_INT);
        extraInfo.put("brand", Build.BRAND);
        extraInfo.put("model", Build.MODEL);

        // Kept for onSuccess, which builds the record from these values rather than from the
        // reply.
        this.content = content;
        this.category = category;

        TreeMap<String, String> params = new TreeMap<>();
        params.put("version_code", adSdk.getVersionCode() + "");
        params.put("version_name", adSdk.getVersionName());
        params.put("language", adSdk.getLanguage());
        params.put("category", category + "");
        params.put("content", content);
        params.put("contact", contact);
        params.put("extra_info", toJson(extraInfo));

        TreeMap<String, ArrayList<File>> fileMap = new TreeMap<>();

        // A null image list sends no image part; a non-null list is sent as given, even if it is
        // empty.
        if (imageFiles!=null) {
            fileMap.put("image", imageFiles);
        }

        // has_log is 1 only when a log file is given and exists on disk, and only then is the log
        // part attached.
        if (logFile!=null && logFile.exists()) {
            params.put("has_log", "1");

            ArrayList<File> logFiles = new ArrayList<>();
            logFiles.add(logFile);
            fileMap.put("log", logFiles);
        } else {
            params.put("has_log", "0");
        }

        upload("/v1.0/feedback/create_feed/", params, fileMap);
    }

    public void setCallback(ResultCallback<FeedbackRecord> callback) {
        this.callback = callback;
    }
}
