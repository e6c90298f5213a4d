package app.support;

import android.os.SystemClock;

import com.tapjoy.internal.j2_2;

// Runs when the session ends
public final class SessionEndTask implements Runnable
{

	public final SessionState session;

	public SessionEndTask(SessionState session)
	{
		this.session = session;
	}

	@Override
	public final void run()
	{
		// check and exit session
		if (session.running.compareAndSet(true, false))
		{
			Logger.logDebug("The session ended");

			SessionTracker tracker = session.tracker;

			// calculates the duration of the session
			final long timeElapsed = SystemClock.elapsedRealtime() - tracker.sessionStart;

			EventStore store = tracker.store;

			synchronized (store)
			{
				// Adds this session's length to the stored total under the store lock so
				// concurrent updates are not lost.
				final long totalDuration = store.usage.total.get() + timeElapsed;
				store.usage.total.set(totalDuration);
				store.current.duration = totalDuration;
			}

			// create session track event
			final TrackingEvent event = tracker.createEvent(j2_2.APP, "session");
			event.duration = timeElapsed;

			tracker.record(event);

			// Zero means no session is running.
			tracker.sessionStart = 0;

			tracker.store.recordDuration(event.time, timeElapsed);

			EventDispatcher dispatcher = tracker.dispatcher;

			if (dispatcher.sink != null)
			{
				// requests the dispatcher to push pending events, then waits
				// while the queue is empty until 300 ms have elapsed
				if (!dispatcher.queue.isEmpty())
				{
					dispatcher.drain(true);
				}
				// Waits at most 300 ms of elapsedRealtime. An interrupt ends the wait early.
				long timeBound = SystemClock.elapsedRealtime() + 300;
				while (dispatcher.queue.isEmpty() && timeBound - SystemClock.elapsedRealtime() > 0)
				{
					try
					{
						Thread.sleep(0);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}

			dispatcher.queue.flush();

			Observers.session.notifyObservers();
		}
	}
}
