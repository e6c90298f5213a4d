/*
 * Appends text or image messages to an existing feedback thread identified by feedId. Each message
 * is uploaded through the multipart base request, and a local FeedbackMessage with status 1 is
 * returned right away. Each returned message is kept in pendingMessages under requestId, read
 * after upload returns. The success and failure handlers look the message up by their state
 * argument, remove it, set status 3 or 2, and pass it to the callback. Because the lookup removes
 * the message, each one is reported at most once.
 */
package app.feedback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

import app.model.FeedbackMessage;
import app.net.MultipartRequest;

public class FeedbackAppendRequest extends MultipartRequest {
    private String feedId;
    private ResultCallback<FeedbackMessage> callback;
    /**
     * Maps the id of each started upload to the message it carries; an entry leaves the map when
     * either handler first sees that id.
     */
    private HashMap<Integer, FeedbackMessage> pendingMessages;

    @Override
    public void onFailure(int state, String message) {
        FeedbackMessage entry = pendingMessages.remove(state);

        // An id with no entry, such as one already handled, is ignored.
        if (entry == null) {
            return;
        }

        // 2: failed
        entry.setStatus(2);

        if (callback!=null) {
            callback.onResult(entry);
        }
    }

    @Override
    public void onSuccess(int state, String data) {
        FeedbackMessage entry = pendingMessages.remove(state);

        if (entry == null) {
            return;
        }

        try {
            JSONObject reply = new JSONObject(data);
            long time = reply.getLong("time");

            // 3: delivered
            entry.setStatus(3);
            // The reply time is in seconds and messages keep milliseconds, so 1,500 becomes
            // 1,500,000.
            entry.setTime(time*1000);

            if (callback!=null) {
                callback.onResult(entry);
            }
        } catch (Exception e) {
            onFailure(state, e.getMessage());
        }
    }

    public FeedbackAppendRequest(String feedId) {
        this.feedId = feedId;
        pendingMessages = new HashMap<>();
    }

    public FeedbackMessage appendImage(File imgFile) {
        // A null or missing file starts no upload and returns null, which FeedbackThread then
        // skips.
        if (imgFile==null || !imgFile.exists()) {
            return null;
        }

        TreeMap<String, String> params = new TreeMap<>();
        params.put("feed_id", feedId);

        // sender 1 = own message, type 32 = image
        FeedbackMessage reply = new FeedbackMessage(
                imgFile.getAbsolutePath(), System.currentTimeMillis(),
                FeedbackMessage.SENDER_USER, FeedbackMessage.TYPE_IMAGE
        );
        // 1: sending
        reply.setStatus(1);

        TreeMap<String, ArrayList<File>> files = new TreeMap<>();
        ArrayList<File> images = new ArrayList<>(1);
        images.add(imgFile);
        files.put("image", images);

        upload("/v1.0/feedback/append_feed/", params, files);

        pendingMessages.put(requestId, reply);

        return reply;
    }

    public FeedbackMessage appendText(String text) {
        // sender 1 = own message, type 16 = text
        FeedbackMessage reply = new FeedbackMessage(
                text, System.currentTimeMillis(),
                FeedbackMessage.SENDER_USER, FeedbackMessage.TYPE_TEXT
        );
        // 1: sending
        reply.setStatus(1);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("feed_id", feedId);
        params.put("content", text);
        upload("/v1.0/feedback/append_feed/", params, null);
        pendingMessages.put(requestId, reply);

        return reply;
    }

    public void setCallback(ResultCallback<FeedbackMessage> callback) {
        this.callback = callback;
    }
}
