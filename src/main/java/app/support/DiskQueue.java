/*
 * Wraps a file-backed queue of b2_2 entries so that a backend failure becomes an empty in-memory
 * queue instead of an exception. Each operation after construction holds the lock on this object.
 * When the backend throws, reset deletes the file, closes the old backend and swaps in a
 * LinkedList-backed queue, and the call returns a neutral value.
 */
package app.support;

import com.tapjoy.internal.b2_2;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.util.LinkedList;

public final class DiskQueue implements Flushable
{

	/* constructor fields */
	public final File file;

	/**
	 * Aliases this object, so code that synchronizes on the DiskQueue itself shares the same lock.
	 */
	public final DiskQueue lock = this;

	public QueueBackend queue;

	public DiskQueue(File file)
	{
		this.file = file;
		try
		{
			EntrySerializer entrySerializer = new EntrySerializer();
			FileQueue fileQueue = new FileQueue(file, entrySerializer);
			queue = QueueFactory.create(fileQueue);
		}
		catch (Exception exception)
		{
			// fall back to an in-memory queue
			reset();
		}
	}

	public final boolean isEmpty()
	{
		boolean result;
		synchronized (lock)
		{
			try
			{
				result = queue.isEmpty();
			}
			catch (Exception exception)
			{
				reset();
				// True is correct after reset because the new queue starts empty.
				return true;
			}
		}
		return result;
	}

	/**
	 * The file is deleted first, so its data is gone even if close fails. When called from the
	 * constructor, queue is still null and the close step is skipped.
	 */
	public final void reset()
	{
		file.delete();
		QueueBackend q = queue;
		if (q instanceof Closeable)
		{
			try
			{
				((Closeable) q).close();
			}
			catch (Exception exception2)
			{
				// its okay if we couldn't close it, as the file has been deleted
			}
		}
		// Any entries still pending in the old backend are lost.
		queue = new QueueWrapper(new LinkedList<>());
	}

	public final int size()
	{
		int result;
		synchronized (lock)
		{
			try
			{
				result = queue.size();
			}
			catch (Exception exception)
			{
				reset();
				return 0;
			}
		}
		return result;
	}

	public final void remove(int count)
	{
		synchronized (lock)
		{
			try
			{
				queue.remove(count);
			}
			catch (Exception exception)
			{
				reset();
			}
		}
	}

	public final b2_2 getEntry(int index)
	{
		b2_2 result;
		synchronized (lock)
		{
			try
			{
				result = (b2_2) queue.get(index);
			}
			catch (Exception exception)
			{
				reset();
				// Callers get null on failure and must handle it.
				return null;
			}
		}
		return result;
	}

	@Override
	public final void flush()
	{
		synchronized (lock)
		{
			QueueBackend q = queue;
			if (q instanceof Flushable)
			{
				try
				{
					((Flushable) q).flush();
				}
				catch (Exception exception)
				{
					reset();
				}
			}
		}
	}

}
