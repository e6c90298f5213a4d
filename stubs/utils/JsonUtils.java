// Stands in for the Open Measurement SDK's JSON helper that AdSession builds its context with.
package utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a value into a JSONObject without a checked exception; a value JSON refuses is left out.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException | NullPointerException e) {
            // left out
        }
    }
}
