// Stand-in for the Tapjoy SDK's key-value interface (not served by any registry).
package app.support;

/** A key and a value. */
public interface KeyValue {
}
