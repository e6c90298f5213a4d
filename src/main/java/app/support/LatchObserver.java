/*
 * One-shot observer on Observers.config that unsubscribes on its first update, stores the result
 * and then releases the latch.
 */
package app.support;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

public final class LatchObserver implements Observer {
	public final CountDownLatch latch;
	public final LatchResult holder;

	public LatchObserver(LatchResult holder, CountDownLatch latch)
	{
		this.holder = holder;
		this.latch = latch;
	}

	@Override
	public final void update(Observable observable, Object data)
	{
		Observers.config.deleteObserver(this);
		// Null or non-Boolean data counts as false.
		holder.value = Boolean.TRUE.equals(data);
		latch.countDown();
	}

}
