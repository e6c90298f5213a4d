/*
 * Polls the feedback history list every 15 seconds and keeps the last successfully parsed list of
 * FeedbackRecord threads. After each good reply it tells every registered count listener the new
 * number of threads. Failed requests and unparsable replies leave the old list in place and notify
 * no one. getCount and getReply read the current list by index, and stopPolling also removes all
 * listeners.
 */
package app.feedback;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.FeedbackRecord;
import app.net.JsonRequest;

public class FeedbackHistoryPoller extends JsonRequest {
    private Handler handler = new Handler();
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            requestHistory();
            handler.postDelayed(pollTask, 15_000);
        }
    };

    private ArrayList<FeedbackRecord> replies = new ArrayList<>();
    private ArrayList<ResultCallback<Integer>> listeners = new ArrayList<>();

    private void requestHistory() {
        request("/v1.0/feedback/history/", null);
    }

    private void notifyListeners() {
        for (int i=0; i<listeners.size(); ++i) {
            ResultCallback<Integer> listener = listeners.get(i);

            // Null listeners may have been added, and they are skipped.
            if (listener!=null) {
                listener.onResult(replies.size());
            }
        }
    }

    private boolean parseHistory(String reply) {
        if (TextUtils.isEmpty(reply)) {
            return false;
        }

        try {
            JSONObject object = new JSONObject(reply);
            JSONArray array = object.getJSONArray("list");
            ArrayList<FeedbackRecord> list = new ArrayList<>();

            for (int i=0; i<array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                String lastTime = item.optString("last_reply");
                FeedbackRecord thread = new FeedbackRecord(
                        item.getString("id"),
                        lastTime,
                        item.getLong("update_time")* 1000,
                        item.getInt("category")
                );

                list.add(thread);
            }

            // The old list is replaced only after every entry has parsed, so one bad entry keeps
            // the previous list intact.
            replies.clear();
            replies.addAll(list);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onFailure(int state, String message) {

    }

    @Override
    public void onSuccess(int state, String data) {
        if (parseHistory(data)) {
            notifyListeners();
        }
    }

    public void addCountListener(ResultCallback<Integer> listener) {
        listeners.add(listener);
    }

    public int getCount() {
        return replies.size();
    }

    public FeedbackRecord getReply(int index) {
        return replies.get(index);
    }

    public void stopPolling() {
        listeners.clear();
        handler.removeCallbacks(pollTask);
    }

    public void removeCountListener(ResultCallback<Integer> listener) {
        listeners.remove(listener);
    }

    public void startPolling() {
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }
}
