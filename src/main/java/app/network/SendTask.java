/*
 * Background task that stores its payload into the shared JsonSource unless ReportUtils.isSameJson
 * reports it matching the current value. A stored payload is then reported through onSend to each
 * EventHub listener whose key is in the task's set.
 */
package app.network;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import app.json.ReportUtils;
import app.registry.EventHub;
import app.session.Listener;

public class SendTask extends ReportTask {

    public SendTask(
            JsonSource source, HashSet<String> keys, JSONObject payload, long timestamp
    ) {
        super(source, keys, payload, timestamp);
    }

    private void notifyHandlers(String msg) {
        EventHub eventHub = EventHub.getInstance();
        if (eventHub != null) {
            for (Listener listener : eventHub.getListeners()) {
                if (keys.contains(listener.getKey())) {
                    listener.getHandler().onSend(msg, timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means nothing was stored, so listeners hear only about payloads that were
        // written.
        if (!TextUtils.isEmpty(result)) {
            notifyHandlers(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(Object... args) {

        if (ReportUtils.isSameJson(payload, source.getJson())) {
            return null;
        }

        source.setJson(payload);
        return payload.toString();
    }
}
