// Stand-in for the base class of the Tapjoy SDK's event holders (not served by any registry).
package app.support;

/** Base class of event holders. */
public abstract class EventBase {
}
