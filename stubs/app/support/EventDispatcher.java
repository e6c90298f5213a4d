// Stand-in for the Tapjoy SDK's event dispatcher (not served by any registry); called members only.
package app.support;

/** Queues recorded events and pushes them to the sink. */
public class EventDispatcher {

    /** Where events are pushed, or null when none is set. */
    public Sink sink;

    /** The events waiting to be pushed. */
    public DiskQueue queue;

    /** Queues the event. */
    public void record(TrackingEvent event) {
    }

    /** Pushes the queued events; waits for them when wait is true. */
    public void drain(boolean wait) {
    }
}
