/*
 * Base for tasks that carry a JSON payload, a set of listener keys and a timestamp.
 */
package app.network;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class ReportTask extends BaseAsyncTask {

    protected final JSONObject payload;

    protected final HashSet<String> keys;
    protected final long timestamp;

    public ReportTask(JsonSource source, HashSet<String> keys, JSONObject payload, long timestamp) {
        super(source);
        // Copies the keys, so later changes to the caller's set do not change which listeners
        // match.
        this.keys = new HashSet<>(keys);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
