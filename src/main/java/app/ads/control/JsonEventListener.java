/*
 * Receives named events, each carrying its data as a JSON object.
 */
package app.ads.control;

import org.json.JSONObject;

public interface JsonEventListener {

    void onEvent(String name, JSONObject data);
}
