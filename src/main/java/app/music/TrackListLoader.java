/*
 * Pages through the track list of one label in a given sort order, 20 items per request, and
 * appends each page to one growing list. getTrack requests the next page when the caller nears the
 * end. The loading flag prevents overlapping requests, and page is incremented before a request
 * and decremented again when it fails, so the same page is retried. reload resets the state and
 * starts again from page 1.
 */
package app.music;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppCore;
import app.download.EventBus;
import app.model.MusicCategory;
import app.model.MusicItem;
import app.model.MusicLabel;

public class TrackListLoader extends JsonCallback {

    private final MusicLabel label;
    private final MusicCategory sortOrder;
    private final ArrayList<MusicItem> tracks;
    private final int pageSize;
    private final AtomicBoolean loading;
    private int total;
    private int page;
    private LoadedCallback listener;

    public TrackListLoader(MusicLabel label, MusicCategory sortOrder) {
        this.label = label;
        this.sortOrder = sortOrder;
        this.tracks = new ArrayList<>();
        this.pageSize = 20;
        this.loading = new AtomicBoolean(false);
    }

    private void loadPage() {
        // Skip if all loaded or already loading
        if (total != 0 && tracks.size() >= total) return;
        if (loading.get()) return;
        loading.set(true);

        page++;
        int labelId = label.getId();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("page_num", page + "");
        params.put("page_size", pageSize + "");
        params.put("sort", sortOrder.getSortKey());

        AppCore core = AppCore.getInstance();
        String url = core.getAppId() + "/" + "v1.0/music/list" + "/"
                + core.getChannel() + "/"
                + (labelId == -1 ? "all" : labelId);
        request(url, params);
    }

    private void notifyLoaded() {
        // Posts to the EventBus handler, so the listener runs on that handler's thread rather than
        // the callback's.
        EventBus.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onLoaded();
            }
        });
    }

    private boolean parseTracks(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // The server's total replaces the stored one with every page.
            this.total = jsonObj.getInt("total");

            ArrayList<MusicItem> items = new ArrayList<>();
            JSONArray list = jsonObj.getJSONArray("list");

            for (int i = 0; i < list.length(); i++) {
                JSONObject json2 = list.getJSONObject(i);

                // Missing fields default to 0 or an empty string instead of failing.
                int id = json2.optInt("id");
                String name = json2.optString("name");
                String url = json2.optString("down_url");
                int size = json2.optInt("file_size");
                int is_free = json2.optInt("is_free");
                int playTime = json2.optInt("play_time");

                items.add(new MusicItem(url, size, id, name, playTime, is_free));
            }

            // Items are added only after the whole page parses, so one malformed entry drops the
            // entire page.
            tracks.addAll(items);
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public long cacheDuration() {
        // Cache expires after 24 hours
        return 24 * 60 * 60 * 1000L;
    }

    @Override
    public void onError(int statusCode, String message) {
        // Rolls back the page number so the next loadPage fetches the same page again.
        page--;
        loading.set(false);
    }

    @Override
    public void onSuccess(int statusCode, String message) {
        if (parseTracks(message))
            notifyLoaded();
        else
            page--;
        loading.set(false);
    }

    @Override
    public boolean handleCached(String msg) {
        boolean ok = parseTracks(msg);
        // The loading flag is cleared only when the cached page parses.
        if (ok) {
            notifyLoaded();
            loading.set(false);
        }
        return ok;
    }

    public int getCount() {
        return tracks.size();
    }

    public MusicItem getTrack(int idx) {
        if (idx < 0 || idx >= getCount())
            return null;

        // Preload more when near end
        if (idx > getCount() - 5) {
            loadPage();
        }

        return tracks.get(idx);
    }

    public void reload() {
        // Resetting total to 0 stops loadPage from treating the list as complete, and page 0 makes
        // the next request fetch page 1.
        total = 0;
        page = 0;
        tracks.clear();
        loadPage();
    }

    public void setListener(LoadedCallback listener) {
        this.listener = listener;
    }
}
