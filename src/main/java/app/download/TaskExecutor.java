/*
 * Process-wide thread pool for Runnable tasks, with eight core threads, up to sixteen threads and
 * a queue of 256. Because the queue is a bounded LinkedBlockingQueue, threads beyond eight start
 * only once the queue is full, and those extra threads exit after 24 idle seconds.
 */
package app.download;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private final ThreadPoolExecutor executor;

    public static TaskExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private final static TaskExecutor INSTANCE = new TaskExecutor();
    }

    private TaskExecutor() {
        executor = new ThreadPoolExecutor(
                8,
                16,
                24L,TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(256),
                Executors.defaultThreadFactory(),
                // rejected tasks are silently dropped
                (r, executor) -> {
                });
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
