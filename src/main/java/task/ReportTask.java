/*
 * Serializes its JSON params in the background, then on the main thread reports that string with
 * the stored timestamp to every tracker plugin whose tag is in this task's tag set, before
 * signalling completion to its listener.
 */
package task;

import java.util.HashSet;

import app.plugin.TrackerPlugin;
import app.runtime.AppRuntime;

import org.json.JSONObject;

public class ReportTask extends ParamTask {
    public ReportTask(Request request, HashSet<String> tags, JSONObject params, long timeMillis) {
        super(request, tags, params, timeMillis);
    }

    private void reportEvent(String event) {
        AppRuntime runtime = AppRuntime.getInstance();
        // With no runtime available the event is skipped, but completion is still delivered.
        if (runtime != null) {
            for (TrackerPlugin plugin : runtime.getPlugins()) {
                if (tags.contains(plugin.getTag())) {
                    plugin.getTracker().report(event, timeMillis);
                }
            }
        }
    }

    @Override
    protected void deliverResult(String result) {
        reportEvent(result);
        super.deliverResult(result);
    }

    protected String buildResult(Object... params) {
        return this.params.toString();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return buildResult(objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
