/*
 * Task that does no work: in the background it hands the request a null response and finishes with
 * a null result.
 */
package task;

public class EmptyTask extends BaseTask {
    public EmptyTask(BaseTask.Request request) {
        super(request);
    }

    protected String executeTask(Object... params) {
        request.onResponse(null);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return executeTask(objects);
    }
}
