/*
 * Builds tracking events stamped from the EventStore's current info set and passes them to the
 * EventDispatcher. createEvent fills identity, timing and context. record, synchronized on this
 * tracker, assigns the session sequence number and the previous-event link before building the
 * event. sessionStart holds the elapsed-realtime start of the session; the session end task reads
 * it and resets it to 0.
 */
package app.support;

import android.os.SystemClock;

import com.tapjoy.internal.a4_2;
import com.tapjoy.internal.f2_2;
import com.tapjoy.internal.j2_2;

public final class SessionTracker
{
    public final EventStore store;

    public final EventDispatcher dispatcher;

	public long sessionStart;

	/**
	 * Starts at 1, and each non-usage event takes the next value.
	 */
	public int sequenceNumber = 1;

	public final LastEventState lastEvent = new LastEventState();

    public SessionTracker(EventStore store, EventDispatcher dispatcher)
    {
        this.store = store;
        this.dispatcher = dispatcher;
    }

    public final TrackingEvent createEvent(j2_2 type, String name)
    {
	    final a4_2 infoSet = store.getInfoSet();

	    final TrackingEvent event = new TrackingEvent();

	    event.instanceId = EventStore.INSTANCE_ID;
	    event.type = type;
	    event.name = name;

        // generate initial value of time and elapsedRealtime
	    if (Clock.useMonotonic)
	    {
		    event.time = Clock.monotonicTime();
		    event.systemTime = System.currentTimeMillis();
	    }
	    else
	    {
		    event.time = System.currentTimeMillis();
		    event.elapsedRealtime = SystemClock.elapsedRealtime();
	    }

	    event.info = infoSet.c;
	    event.app = infoSet.d;
	    event.user = infoSet.e;

	    return event;
    }

	public final synchronized void record(TrackingEvent event)
    {
	    // usage events keep no sequence number and no link to the previous event
	    if (event.type != j2_2.USAGES)
	    {
		    // For example, the first recorded event gets 1 and leaves the counter at 2.
		    event.sessionSeq = sequenceNumber++;

		    j2_2 lastType = lastEvent.type;
		    if (lastType != null)
		    {
			    String lastName = lastEvent.name;
			    if (lastName == null)
			    {
				    Objects2.reportMissing(lastType, "type", lastName, "name");
				    throw null;
			    }
			    event.eventPrev = new f2_2(lastType, lastName, lastEvent.category, lastEvent.extras());
		    }
		    // The current event becomes the previous event for the next call.
		    lastEvent.type = event.type;
		    lastEvent.name = event.name;
		    lastEvent.category = event.metaBase;
	    }

        dispatcher.record(event.build());
    }
}
