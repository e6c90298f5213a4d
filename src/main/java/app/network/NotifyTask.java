/*
 * Background task that turns its payload into a string. On completion it passes that string with
 * the timestamp to every EventHub listener whose key is in this task's key set, then signals
 * completion to its task listener.
 */
package app.network;

import java.util.HashSet;

import org.json.JSONObject;

import app.registry.EventHub;
import app.session.Listener;

public class NotifyTask extends ReportTask {

    public NotifyTask(
            JsonSource source, HashSet<String> keys, JSONObject payload, long timestamp
    ) {
        super(source, keys, payload, timestamp);
    }

    private void notifyHandlers(String response) {
        EventHub eventHub = EventHub.getInstance();
        if (eventHub != null) {
            for (Listener listener : eventHub.getListeners()) {
                if (keys.contains(listener.getKey())) {
                    listener.getHandler().onNotify(response, timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Handlers run before super, so a queue starts the next task only after they return.
        notifyHandlers(result);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(Object... args) {
        return payload.toString();
    }
}
