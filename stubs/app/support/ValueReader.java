// Stand-in for the Tapjoy SDK's JSON value-reader interface (not served by any registry).
package app.support;

/** Reads one value from a JSON source. */
public interface ValueReader {

    Object read(JsonSource reader);
}
