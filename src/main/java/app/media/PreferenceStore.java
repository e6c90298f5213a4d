/*
 * Reads and writes the app's settings, counters and one-time flags in the private
 * SharedPreferences file "ssound_np", through a lazily created singleton. Most setters write with
 * apply, so the disk write happens in the background while later reads already see the new value.
 * recordAppOpen runs on TaskExecutor and keeps an open count, the first open time, the first
 * elapsed realtime and the three most recent open timestamps. Generic getters and setters take any
 * key next to the named ones.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.solvavan.supersound.App;

import app.download.TaskExecutor;

import java.util.ArrayList;

public class PreferenceStore {
    /**
     * Reads App.appContext when the singleton is created, so the application context must be set
     * before the first getInstance call.
     */
    private final SharedPreferences prefs = App.appContext.getSharedPreferences("ssound_np", Context.MODE_PRIVATE);

    /**
     * The holder class is loaded on first getInstance, so the instance is built once, lazily, by
     * class initialisation.
     */
    private static class Holder {
        private static final PreferenceStore INSTANCE = new PreferenceStore();
    }

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return Holder.INSTANCE;
    }

    public int getMicSourceIndex() {
        return prefs.getInt("mic_source_index", 0);
    }

    public void setRecordingAudioPath(String path) {
        prefs.edit().putString("recording_audio_path", path).apply();
    }

    public String getRecordingAudioPath() {
        return prefs.getString("recording_audio_path", null);
    }

    public boolean isLockScreenEnabled() {
        return prefs.getBoolean("lock_screen", true);
    }

    public boolean isFirstEditTrack() {
        return prefs.getBoolean("first_edit_track", true);
    }

    public void setFirstEditTrack(boolean first) {
        prefs.edit().putBoolean("first_edit_track", first).apply();
    }

    public void setBoolean(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    public void setInt(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    public void setLong(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }

    public boolean isNewFeature(int type) {
        // Each feature type has its own key, e.g. 2 gives "new_f_2"; true until
        // markFeatureSeen(2).
        return prefs.getBoolean("new_f_" + type, true);
    }

    public void markFeatureSeen(int type) {
        prefs.edit().putBoolean("new_f_" + type, false).apply();
    }

    public long getFirstOpenTime() {
        return prefs.getLong("first_open_time", 0);
    }

    public void recordAppOpenAsync() {
        // Runs recordAppOpen on TaskExecutor instead of the calling thread.
        TaskExecutor.getInstance().execute(this::recordAppOpen);
    }

    private void recordAppOpen() {
        long now = System.currentTimeMillis();
        ArrayList<Long> list = getAppOpenPoints();
        // The newest time goes first, so the stored string is newest-first.
        list.add(0, now);
        StringBuilder s = new StringBuilder();
        int maxShowCount = 3;
        // Keeps at most three times: with stored "200,100" and now 300 the result is
        // "300,200,100", and a fourth open at 400 gives "400,300,200".
        for (int i = 0, c = Math.min(maxShowCount, list.size()); i < c; i++) {
            s.append(list.get(i)).append(",");
        }
        // The list holds at least the new time, so the builder always ends with a comma and this
        // removes it.
        s.deleteCharAt(s.length() - 1);
        int count = getOpenAppTimes();
        SharedPreferences.Editor e = prefs.edit();
        // The first open time is written only while the counter is still zero.
        if (count == 0) {
            e.putLong("first_open_time", now);
        }
        // Elapsed realtime counts from device boot, unlike the wall-clock first_open_time.
        if (getFirstOpenErt() == 0)
            e.putLong("first_open_ert", SystemClock.elapsedRealtime());
        e.putInt("open_app_times", ++count)
                .putString("app_open_points", s.toString())
                .apply();
    }

    public int getOpenAppTimes() {
        return prefs.getInt("open_app_times", 0);
    }

    public ArrayList<Long> getAppOpenPoints() {
        String s = prefs.getString("app_open_points", null);
        if (s == null || s.length() == 0)
            return new ArrayList<>();
        // Entries that fail to parse are printed and skipped, so the list can be shorter than the
        // stored string.
        String[] list = s.split(",");
        ArrayList<Long> points = new ArrayList<>(list.length);
        for (String str : list) {
            try {
                points.add(Long.parseLong(str));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return points;
    }

    public boolean isPauseOnCall() {
        return prefs.getBoolean("pause_on_call", false);
    }

    public boolean isPauseOnPowerLow() {
        return prefs.getBoolean("pause_on_power_low", true);
    }

    public int getPowerLowIndex() {
        return prefs.getInt("power_low_index", 1);
    }

    public boolean needShowRate() {
        return prefs.getBoolean("need_show_rate", true);
    }

    public int[] getRecorderParams() {
        // Order is sampling rate, bit value, channel count, output format index, with defaults
        // 44100, 256, 2 and 3.
        return new int[]{
                prefs.getInt("recorder_params_sampling", 44100),
                prefs.getInt("recorder_params_bit", 256),
                prefs.getInt("recorder_params_channel", 2),
                prefs.getInt("out_format_index", 3)
        };
    }

    /**
     * All four values go in one editor, so they are applied together.
     */
    public void setRecorderParams(int sampling, int bit, int channel, int outFormatIndex) {
        prefs.edit().putInt("recorder_params_sampling", sampling)
                .putInt("recorder_params_bit", bit)
                .putInt("recorder_params_channel", channel)
                .putInt("out_format_index", outFormatIndex)
                .apply();
    }

    void setShareLocalApp(String type, String app) {
        prefs.edit().putString("share_local_apps_" + type, app).apply();
    }

    String getShareLocalApp(String type) {
        // An empty string means no app is stored for this type.
        return prefs.getString("share_local_apps_" + type, "");
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getHomeToolMenuSort(String sort) {
        return prefs.getString("home_tool_menu_sort", sort);
    }

    public void setHomeToolMenuSort(String sort) {
        prefs.edit().putString("home_tool_menu_sort", sort).apply();
    }

    public void setShowNewPp(float score) {
        prefs.edit().putFloat("show_new_pp", score).apply();
    }

    public int getAppLanguageIndex() {
        return prefs.getInt("app_language_index", 0);
    }

    public void setAppLanguageIndex(int appLanguageIndex) {
        // commit rather than apply: the language index is on disk before this method returns.
        prefs.edit().putInt("app_language_index", appLanguageIndex).commit();
    }

    public long getFirstOpenErt() {
        return prefs.getLong("first_open_ert", 0);
    }

    public void setFirstOpenErt(long ert) {
        prefs.edit().putLong("first_open_ert", ert).apply();
    }

    public void setAdConfigIndex(int index) {
        prefs.edit().putInt("ad_conf_i", index).apply();
    }

    public void setGpAdSort(String sort) {
        prefs.edit().putString("gp_ad_sort", sort).apply();
    }

    public void setMainlandAdSort(String sort) {
        prefs.edit().putString("mainland_ad_sort", sort).apply();
    }

    public void setHasShowRingPrivacy(boolean hasShow) {
        prefs.edit().putBoolean("has_show_ring_privacy", hasShow).apply();
    }

    public boolean hasShowRingPrivacy() {
        return prefs.getBoolean("has_show_ring_privacy", false);
    }

    public void markShareApp() {
        prefs.edit().putBoolean("has_share_app", true).apply();
    }

    public boolean hasShareApp() {
        return prefs.getBoolean("has_share_app", false);
    }

    public void markHelpFaqShown() {
        prefs.edit().putBoolean("has_show_help_faq", true).apply();
    }

    public boolean hasShowHelpFaq() {
        return prefs.getBoolean("has_show_help_faq", false);
    }

    public boolean needShowRdNotifyTip() {
        return prefs.getBoolean("rd_no_notify_tip", true);
    }

    public void disableRdNotifyTip() {
        prefs.edit().putBoolean("rd_no_notify_tip", false).apply();
    }

    public boolean isUnread(String token) {
        // Each token has its own key; unread until markRead is called with it.
        return prefs.getBoolean("unread_" + token, true);
    }

    public void markRead(String token) {
        prefs.edit().putBoolean("unread_" + token, false).apply();
    }

    public int getEditSuccessCount() {
        return prefs.getInt("edit_success_count", 0);
    }

    public void incrementEditSuccessCount() {
        // The count is read and the incremented value written back separately.
        int count = getEditSuccessCount();
        prefs.edit().putInt("edit_success_count", ++count).apply();
    }
}
