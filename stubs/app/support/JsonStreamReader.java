// Stand-in for the Tapjoy SDK's JSON stream reader (not served by any registry); called members only.
package app.support;

/** A JSON source over a stream. */
public abstract class JsonStreamReader implements JsonSource {

    /** Consumes the next token, which must be of the given kind (3 begins an object, 4 ends it). */
    public abstract void expect(int token);
}
