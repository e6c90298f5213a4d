// Stand-in for the Tapjoy SDK's thread lock object (not served by any registry).
package app.support;

/** An object to synchronize on. */
public class ThreadLock {
}
