/*
 * Fetches the messages of one feedback thread and repeats the fetch every 15 seconds while polling
 * runs. Each reply is parsed into a flat list of delivered FeedbackMessage objects and handed to
 * the callback. An empty or malformed reply is reported as null through onFailure. stopPolling
 * drops the callback as well as the scheduled run, so a reply still in flight after it is
 * discarded.
 */
package app.feedback;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.FeedbackMessage;
import app.net.JsonRequest;

public class FeedbackDetailRequest extends JsonRequest {
    private String feedId;
    private ResultCallback<ArrayList<FeedbackMessage>> callback;
    /**
     * Created at construction, so the poll runs on the Looper of the thread that built this
     * object.
     */
    private Handler handler = new Handler();
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            requestDetail();
            // Each run schedules the next one, giving a loop that repeats until the runnable is
            // removed.
            handler.postDelayed(pollTask, 15_000);
        }
    };

    private void addMessage(String content, long time, int sender, int type, ArrayList<FeedbackMessage> list) {
        FeedbackMessage message = new FeedbackMessage(content, time*1000, sender, type);
        // 3: delivered
        message.setStatus(3);
        list.add(message);
    }

    private void requestDetail() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("feed_id", feedId);

        request("/v1.0/feedback/detail/", params);
    }

    private ArrayList<FeedbackMessage> parseDetail(String reply) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(reply);
            JSONArray array = root.getJSONArray("list");
            ArrayList<FeedbackMessage> replyList = new ArrayList<>();

            for (int i=0; i<array.length(); ++i) {
                JSONObject entry = array.getJSONObject(i);
                JSONArray imageArray = entry.optJSONArray("image");
                String content = entry.optString("content");
                long time = entry.getLong("time");
                // The entry's type field holds the sender, not the message type.
                int sender = entry.getInt("type");

                // message types: 16 = text, 32 = image
                if (imageArray==null || imageArray.length()==0) {
                    addMessage(content, time, sender, FeedbackMessage.TYPE_TEXT, replyList);
                } else {
                    // An entry with images becomes one image message per URL, then a text message
                    // if it has content; two images with the content "hi" add three messages that
                    // share one time.
                    for (int j=0; j<imageArray.length(); ++j) {
                        String imgUrl = imageArray.getString(j);
                        addMessage(imgUrl, time, sender, FeedbackMessage.TYPE_IMAGE, replyList);
                    }

                    if (!TextUtils.isEmpty(content)) {
                        addMessage(content, time, sender, FeedbackMessage.TYPE_TEXT, replyList);
                    }
                }
            }

            // A missing required field or a wrong type throws, and the whole reply is then treated
            // as failed rather than partly used.
            return replyList;
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public void onFailure(int state, String message) {
        if (callback!=null) {
            callback.onResult(null);
        }
    }

    @Override
    public void onSuccess(int state, String data) {
        ArrayList<FeedbackMessage> arrayList = parseDetail(data);

        if (callback!=null) {
            if (arrayList==null) {
                // A parse failure is routed through onFailure, so the callback receives null in
                // both failure cases.
                onFailure(state, "");
            } else {
                callback.onResult(arrayList);
            }
        }
    }

    public FeedbackDetailRequest(String feedId) {
        this.feedId = feedId;
    }

    public void stopPolling() {
        callback = null;
        handler.removeCallbacks(pollTask);
    }

    public void startPolling() {
        // Removing first keeps repeated calls from starting a second, overlapping loop.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    public void setCallback(ResultCallback<ArrayList<FeedbackMessage>> callback) {
        this.callback = callback;
    }
}
