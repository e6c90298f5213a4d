/*
 * Holds a WorkSpec back until its next run time, then hands it to a GreedyScheduler. A map keeps
 * at most one pending runnable per work id. schedule replaces any earlier runnable for the same
 * id, and cancel removes it; both also cancel the old runnable with the RunnableScheduler.
 */
package app.work.delay;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
  static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

  final GreedyScheduler scheduler;
  private final RunnableScheduler handler;
  private final Map<String, Runnable> runnables;

  public DelayedWorkTracker(GreedyScheduler scheduler,
                            RunnableScheduler handler) {
    this.scheduler = scheduler;
    this.handler = handler;
    this.runnables = new HashMap<>();
  }

  public void schedule(final WorkSpec workSpec) {
    // Scheduling the same id again first cancels the old runnable, so the scheduler gets the spec
    // only once.
    Runnable runnable = runnables.remove(workSpec.id);
    if (runnable != null) {
      handler.cancel(runnable);
    }

    runnable = new Runnable() {
      @Override
      public void run() {
        Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
        scheduler.schedule(workSpec);
      }
    };

    // Stored before being scheduled, so a cancel right after schedule finds it.
    runnables.put(workSpec.id, runnable);
    long now = System.currentTimeMillis();
    // A run time already past gives a negative delay: a next run at 1000 ms with now at 1500 gives
    // -500.
    long delay = workSpec.calculateNextRunTime() - now;
    handler.scheduleWithDelay(delay, runnable);
  }

  public void cancel(String workSpecId) {
    Runnable runnable = runnables.remove(workSpecId);
    if (runnable != null) {
      handler.cancel(runnable);
    }
  }
}
