/*
 * Static holders shared across the package: two RefHolders and a ThreadLock. getThread returns the
 * thread held by threadRef, or null when no reference is set or it has been cleared.
 */
package app.support;

import java.lang.ref.Reference;

public abstract class ThreadHolder
{
	public static final RefHolder pendingRefs = new RefHolder();

	public static final RefHolder threadRef = new RefHolder();

	public static final ThreadLock lock = new ThreadLock();

	public static Thread getThread()
	{
		Reference ref = threadRef.ref;
		return (Thread) (ref != null ? ref.get() : null);
	}
}
