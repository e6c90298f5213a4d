package app.plugin;

/**
 * A plugin known to {@link app.runtime.AppRuntime} by its tag, with the tracker that receives the
 * events of task/'s report tasks.
 */
public interface TrackerPlugin {

    String getTag();

    Tracker getTracker();

    /** Receives an event's JSON text and the time the task was made. */
    interface Tracker {

        void report(String event, long timeMillis);

        void update(String event, long timeMillis);
    }
}
