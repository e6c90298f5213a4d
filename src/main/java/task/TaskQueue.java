/*
 * Runs tasks strictly one after another: enqueue starts a task only when none is current, and each
 * task's completion callback starts the next pending one. The single-thread executor also keeps
 * background work from overlapping.
 */
package task;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements BaseTask.TaskListener {
    private BaseTask current = null;
    private final ThreadPoolExecutor executor;
    private final ArrayDeque<BaseTask> pending = new ArrayDeque<>();

    public TaskQueue() {
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    private void runNext() {
        // poll returns null on an empty queue, leaving the queue idle until the next enqueue.
        current = pending.poll();
        if (current != null) {
            current.execute(executor);
        }
    }

    @Override
    public void onTaskDone(BaseTask task) {
        current = null;
        runNext();
    }

    public void enqueue(BaseTask task) {
        task.setListener(this);
        pending.add(task);
        if (current == null) {
            runNext();
        }
    }
}
