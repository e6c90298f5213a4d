package app.task;

import android.app.Activity;

import app.media.PreferenceStore;

/**
 * Hears the start, end and cancel of each edit task that runs behind a progress dialog, and keeps
 * the count of successful edits in PreferenceStore.
 */
public class TaskTracker {
    private static final TaskTracker INSTANCE = new TaskTracker();

    private TaskTracker() {
    }

    public static TaskTracker getInstance() {
        return INSTANCE;
    }

    /** Nothing is counted until the task ends. */
    public void onTaskStarted(Activity activity) {
    }

    /** A successful task adds one to the edit success count. */
    public void onTaskFinished(boolean success) {
        if (success) {
            PreferenceStore.getInstance().incrementEditSuccessCount();
        }
    }

    /** A cancelled task counts as neither. */
    public void onTaskCancelled() {
    }
}
