// Stand-in for the Tapjoy SDK's JSON parser factory (not served by any registry); called members only.
package app.support;

/** Creates JSON readers. */
public final class JsonParser {

    private JsonParser() {
    }

    /** Returns a reader of the JSON text. */
    public static JsonReader parse(String text) {
        return new JsonReader(text);
    }
}
