/*
 * Shared single instance that requests the music label list for the app's channel and language
 * through JsonCallback's request. It parses each JSON object's id, name and cover_img into one
 * reusable list and notifies a single listener. Both fresh responses and cached responses go
 * through parseLabels.
 */
package app.music;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppCore;
import app.model.MusicLabel;

public class LabelRepository extends JsonCallback {

    private static final LabelRepository INSTANCE = new LabelRepository();
    private final ArrayList<MusicLabel> labels = new ArrayList<>();
    private LoadListener listener;
    private LabelRepository() {
    }

    public static LabelRepository getInstance() {
        return INSTANCE;
    }

    private boolean parseLabels(String json) {
        // The list is cleared first, so a bad entry partway through leaves only the entries before
        // it.
        labels.clear();

        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();

            for (int i = 0; i < length; i++) {
                JSONObject json2 = array.getJSONObject(i);

                int id = json2.getInt("id");
                String name = json2.getString("name");
                String coverImg = json2.getString("cover_img");

                labels.add(new MusicLabel(coverImg, name, id));
            }

            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    private void notifyListener() {
        if (listener != null)
            listener.onChanged();
    }

    @Override
    public long cacheDuration() {
        // 240 hours is 864,000,000 ms, or ten days.
        return 240 * 60 * 60 * 1000L;
    }

    @Override
    public void onError(int statusCode, String response) {
        // Errors are reported through onChanged as well, so the listener re-reads whatever labels
        // are already held.
        notifyListener();
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        // The listener is notified even when parsing fails and the list is left empty or partial.
        parseLabels(response);
        notifyListener();
    }

    @Override
    public boolean handleCached(String response) {
        // A cached response notifies only when it parses, and the parse result is returned to the
        // caller.
        boolean ok = parseLabels(response);
        if (ok) notifyListener();
        return ok;
    }

    /**
     * Returns the live list, which each parse clears and refills.
     */
    public ArrayList<MusicLabel> getLabels() {
        return labels;
    }

    public void loadLabels() {
        TreeMap<String, String> params = new TreeMap<>();
        AppCore core = AppCore.getInstance();
        String url = core.getAppId() + "/v1.0/music/labels/" + core.getChannel() + "/" + core.getLanguage();
        request(url, params);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
