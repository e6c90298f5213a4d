// Stand-in for the Tapjoy SDK's JSON reader (not served by any registry); called members only, over org.json.
package app.support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/** Reads a JSON text. */
public class JsonReader implements Closeable {

    private final String text;

    public JsonReader(String text) {
        this.text = text;
    }

    /** Reads the text as a JSON object, nested objects as maps and arrays as lists. */
    public LinkedHashMap readMap() throws JSONException {
        return toMap(new JSONObject(text));
    }

    private static LinkedHashMap toMap(JSONObject object) throws JSONException {
        LinkedHashMap map = new LinkedHashMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(object.get(key)));
        }
        return map;
    }

    private static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public void close() {
    }
}
