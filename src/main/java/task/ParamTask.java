/*
 * Holds the data shared by the reporting tasks: the tracker tags to target, the JSON params and a
 * timestamp.
 */
package task;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class ParamTask extends BaseTask {
    protected final HashSet<String> tags;
    protected final JSONObject params;
    protected final long timeMillis;

    public ParamTask(Request request, HashSet<String> reportTags, JSONObject params, long timestamp) {
        super(request);
        // Copies the tags so later changes to the caller's set do not alter this task.
        this.tags = new HashSet<>(reportTags);
        this.params = params;
        this.timeMillis = timestamp;
    }
}
