/*
 * Base background task that produces a String result and shares a JsonSource with its subclasses.
 * After the result is delivered, it tells an optional listener that it finished, which is how a
 * queue learns to start the next task. Subclasses that override onPostExecute call super last, so
 * their own handling happens first.
 */
package app.network;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseAsyncTask extends AsyncTask<Object, Void, String> {

    public interface JsonSource {

        void setJson(JSONObject json);

        JSONObject getJson();
    }

    public interface TaskListener {

        void onTaskFinished(BaseAsyncTask t);
    }

    private TaskListener listener;

    protected final JsonSource source;

    public BaseAsyncTask(JsonSource source) {
        this.source = source;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public void runOn(ThreadPoolExecutor executor) {
        // Runs with no parameters, so doInBackground receives an empty argument array.
        executeOnExecutor(executor);
    }
}
