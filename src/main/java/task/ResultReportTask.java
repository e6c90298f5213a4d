/*
 * Applies new params to the request and, on the main thread, pushes them as an update to each
 * tracker plugin whose tag is in this task's set. When the params equal the request's current
 * ones, the background step returns null, so no plugin is updated but completion is still
 * signalled.
 */
package task;

import android.text.TextUtils;

import java.util.HashSet;

import app.plugin.TrackerPlugin;
import app.runtime.AppRuntime;
import app.json.ReportUtils;

import org.json.JSONObject;

public class ResultReportTask extends ParamTask {
    public ResultReportTask(Request request, HashSet<String> reportTags, JSONObject params, long timestamp) {
        super(request, reportTags, params, timestamp);
    }

    private void reportEvent(String result) {
        AppRuntime runtime = AppRuntime.getInstance();
        if (runtime != null) {
            for (TrackerPlugin plugin : runtime.getPlugins()) {
                if (this.tags.contains(plugin.getTag())) {
                    plugin.getTracker().update(result, this.timeMillis);
                }
            }
        }
    }

    @Override
    protected void deliverResult(String result) {
        // Skips the trackers for the null result produced when nothing changed.
        if (!TextUtils.isEmpty(result)) {
            reportEvent(result);
        }
        super.deliverResult(result);
    }

    protected String buildResult(Object... params) {
        // Nothing to report when the params match the request's current ones
        if (ReportUtils.isSameJson(this.params, this.request.getParams())) return null;
        // Runs on the background thread, before the result reaches the main thread.
        request.onResponse(this.params);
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
