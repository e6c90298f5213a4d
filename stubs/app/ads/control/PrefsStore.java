// Stand-in for the Tapjoy SDK's key-value storage (com.tapjoy.TJKeyValueStorage, not served by any registry);
// called members only, over SharedPreferences.
package app.ads.control;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes values in one named SharedPreferences file. */
public class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /** Returns the class of the stored value, or null when the key is absent. */
    public Class getType(String key) {
        Object value = prefs.getAll().get(key);
        return value != null ? value.getClass() : null;
    }

    public boolean getBoolean(String key, boolean fallback) {
        return prefs.getBoolean(key, fallback);
    }

    public int getInt(String key, int fallback) {
        return prefs.getInt(key, fallback);
    }

    public String getString(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
