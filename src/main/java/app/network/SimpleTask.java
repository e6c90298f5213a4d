/*
 * Background task that sets the shared JsonSource's JSON to null and returns no result.
 */
package app.network;

public class SimpleTask extends BaseAsyncTask {

    public SimpleTask(JsonSource source) {
        super(source);
    }

    @Override
    protected String doInBackground(Object... args) {
        // overwrite the json
        source.setJson(null);
        return null;
    }
}
