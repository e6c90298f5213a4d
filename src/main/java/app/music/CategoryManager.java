/*
 * Fetches the music category list from a URL built from the app id, channel and language, and
 * keeps the parsed entries in one shared list. requestCategories goes through
 * JsonCallback.request. The answer comes either from the 24-hour cache through handleCached or
 * from the network through onSuccess or onError, and each of these paths ends in notifyListeners.
 * Callers register with addListener and then read getCategories.
 */
package app.music;

import app.core2.AppCore;
import app.model.MusicCategory;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager extends JsonCallback {

    private static final CategoryManager INSTANCE;

    private final ArrayList<MusicCategory> categories;
    private final ArrayList<LoadListener> listeners;

    /**
     * Clears the list before parsing, so a failure part way leaves only the entries read so far.
     * Any exception, such as malformed JSON or a null element, becomes false.
     */
    private boolean parseCategories(String json) {
        boolean ret;
        this.categories.clear();
        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();
            int i = 0;
            while (i < length) {
                JSONObject item = array.optJSONObject(i);
                int sort = item.optInt("sort");
                String key = item.optString("key");
                String name = item.optString("name");
                this.categories.add(new MusicCategory(key, name, sort));
                ++i;
            }
            ret = true;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Walks the listeners by index in the order they were added and skips null entries.
     */
    private void notifyListeners() {
        int i = 0;
        while (true) {
            if (i >= this.listeners.size()) {
                break;
            }

            LoadListener listener = this.listeners.get(i);
            if (listener != null) {
                listener.onFailed();
            }

            ++i;
        }
    }

    public void addListener(LoadListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Returns the live list, which the next parse clears and refills.
     */
    public ArrayList<MusicCategory> getCategories() {
        return this.categories;
    }

    /**
     * Params start empty, so the cache key is the URL alone; request adds the version and
     * signature afterwards. For example, channel c and language en give
     * appId/v1.0/music/categories/c/en.
     */
    public void requestCategories() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        AppCore core = AppCore.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(core.getAppId());
        sb.append("/v1.0/music/categories/");
        sb.append(core.getChannel());
        sb.append("/");
        sb.append(core.getLanguage());
        String str = sb.toString();
        this.request(str, params);
    }

    public void removeListener(LoadListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onError(int id, String msg) {
        this.notifyListeners();
    }

    @Override
    public void onSuccess(int id, String data) {
        this.parseCategories(data);
        this.notifyListeners();
    }

    @Override
    public long cacheDuration() {
        return 86400000L;
    }

    /**
     * Returns false when the cached text fails to parse, and request then goes on to the network.
     */
    @Override
    public boolean handleCached(String data) {
        boolean ret;
        if (this.parseCategories(data)) {
            this.notifyListeners();
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    private CategoryManager() {
        super();
        this.categories = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    public static CategoryManager getInstance() {
        return CategoryManager.INSTANCE;
    }

    static {
        INSTANCE = new CategoryManager();
    }
}
