// Stand-in for the Tapjoy SDK's serializer of queued entries (not served by any registry).
package app.support;

/** Converts queued entries to and from bytes. */
public class EntrySerializer {
}
