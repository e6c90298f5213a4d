/*
 * Base for AsyncTasks that produce a string: subclasses compute it in doInBackground, and
 * onPostExecute on the main thread passes it to deliverResult, which tells the registered listener
 * the task is done. The listener has to be set before the task finishes, or its completion goes
 * unnoticed.
 */
package task;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask {
    protected final Request request;
    private TaskListener listener;

    public BaseTask(Request request) {
        this.request = request;
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onTaskDone(this);
        }
    }

    public void execute(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    public void setListener(TaskListener taskListener) {
        this.listener = taskListener;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public interface TaskListener {
        void onTaskDone(BaseTask task);
    }

    public interface Request {
        void onResponse(JSONObject jsonObject);

        JSONObject getParams();
    }
}
