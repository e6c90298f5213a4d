/*
 * Runs tasks one at a time, in the order they were enqueued, on a single-thread executor. Each
 * task gets this queue as its listener, so when one finishes the next pending task starts. enqueue
 * starts a task directly only when none is running.
 */
package app.network;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialTaskQueue implements BaseAsyncTask.TaskListener {

    private final ThreadPoolExecutor executor;
    private final ArrayDeque<BaseAsyncTask> pending;

    private BaseAsyncTask current;

    public SerialTaskQueue() {
        this.pending = new ArrayDeque<>();
        this.current = null;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        this.executor = new ThreadPoolExecutor(
                1, 1, 1, TimeUnit.SECONDS, queue
        );
    }

    private void runNext() {
        current = pending.poll();
        if (current != null) {
            current.runOn(executor);
        }
    }

    @Override
    public void onTaskFinished(BaseAsyncTask finished) {
        // Cleared before runNext, so an empty queue leaves current null and the next enqueue
        // starts immediately.
        current = null;
        runNext();
    }

    public void enqueue(BaseAsyncTask task) {
        task.setListener(this);
        pending.add(task);
        if (current == null) {
            runNext();
        }
    }
}
