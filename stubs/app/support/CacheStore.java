// Stand-in for the Tapjoy SDK's cache store (not served by any registry).
package app.support;

/** A cache shared across the SDK. */
public class CacheStore {
}
