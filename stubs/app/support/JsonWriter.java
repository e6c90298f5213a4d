// Stand-in for the Tapjoy SDK's JSON writer (not served by any registry); called members only, over org.json.
package app.support;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

/** Writes values as JSON. */
public class JsonWriter {

    /** The target writer. */
    public final Writer out;

    /** The target writer (same as {@link #out}). */
    public final Writer writer;

    public JsonWriter(Writer out) {
        this.out = out;
        this.writer = out;
    }

    /** Writes a map, list, string, number, boolean or null as JSON. */
    public void writeValue(Object value) throws IOException {
        Object wrapped = JSONObject.wrap(value);
        out.write(wrapped == null ? "null" : wrapped.toString());
    }

    /** Same as {@link #writeValue(Object)}. */
    public void write(Object value) throws IOException {
        writeValue(value);
    }
}
