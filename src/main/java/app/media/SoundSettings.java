/*
 * Persists the options of the audio and video tools in a private SharedPreferences file. Single
 * values are stored directly, and grouped options are stored as one comma-joined string that the
 * getters split back into a fixed-length array. Setters write through apply(), which commits
 * asynchronously, and getters supply a default when a key is missing. App.appContext must be set
 * before the constructor runs.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvavan.supersound.App;

import java.util.Locale;

public class SoundSettings {

    private SharedPreferences preferences;

    public SoundSettings() {
        preferences = App.appContext.getSharedPreferences("ssound_config", Context.MODE_PRIVATE);
    }

    /**
     * Splits value on commas and parses exactly count floats, e.g. "1,0,1" with count 3 gives
     * {1,0,1}. Returns null for empty input, a wrong number of parts such as "1,0", or any part
     * that won't parse.
     */
    private float[] parseFloats(String value, int count) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] array = value.split(",");
        if (array.length == count) {
            try {
                float[] fs = new float[count];
                for (int i = 0; i < count; i++) {
                    fs[i] = Float.parseFloat(array[i]);
                }
                return fs;
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Integer form of parseFloats: "3,0,1,3" with count 4 gives {3,0,1,3}, while a part such as
     * "3.5" makes it return null.
     */
    private int[] parseInts(String value, int count) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] array = value.split(",");
        if (array.length == count) {
            try {
                int[] fs = new int[count];
                for (int i = 0; i < count; i++) {
                    fs[i] = Integer.parseInt(array[i]);
                }
                return fs;
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    public float getAudioFadeIn() {
        return preferences.getFloat("audio_fade_in", 5);
    }

    public float getAudioFadeOut() {
        return preferences.getFloat("audio_fade_out", 5);
    }

    /**
     * The key is the prefix joined to whatever FileUtils.getExtension returns for path, so each
     * extension keeps its own index and one never saved reads 0.
     */
    public int getAudioFormatIndex(String path) {
        String fileExtension = FileUtils.getExtension(path);
        return preferences.getInt("audio_format_index" + fileExtension, 0);
    }

    /**
     * A missing key yields the default string "1,0,1"; a stored string that doesn't parse as three
     * floats yields {0,1,1} instead.
     */
    public float[] getAudioSoundChange() {
        String sfs = preferences.getString("audio_sound_change", "1,0,1");
        float[] floats = parseFloats(sfs, 3);
        if (floats == null) {
            return new float[]{0f, 1f, 1f};
        } else {
            return floats;
        }
    }

    /**
     * Stored string that doesn't parse as four ints falls back to {3,0,1,3}, the same values as
     * the default string.
     */
    public int[] getAudioCompressInfo() {
        String sfs = preferences.getString("audio_compress_info", "3,0,1,3");
        int[] floats = parseInts(sfs, 4);
        if (floats == null) {
            return new int[]{3, 0, 1, 3};
        } else {
            return floats;
        }
    }

    /**
     * Stored string that doesn't parse as four ints falls back to {0,1,0,0}, matching the default
     * string.
     */
    public int[] getCreateSilentInfo() {
        String sfs = preferences.getString("create_silent_info", "0,1,0,0");
        int[] floats = parseInts(sfs, 4);
        if (floats == null) {
            return new int[]{0, 1, 0, 0};
        } else {
            return floats;
        }
    }

    public float getAudioSpeedChange() {
        return preferences.getFloat("audio_speed_change", 1);
    }

    public int getToAudioSuffixIndex() {
        return preferences.getInt("to_audio_suffix_index", 0);
    }

    public float getVideoFadeIn() {
        return preferences.getFloat("video_fade_in", 5);
    }

    public float getVideoFadeOut() {
        return preferences.getFloat("video_fade_out", 5);
    }

    public float getVideoSoundChange() {
        return preferences.getFloat("video_sound_change", 0);
    }

    public void setAudioFadeIn(float value) {
        preferences.edit().putFloat("audio_fade_in", value).apply();
    }

    public void setAudioFadeOut(float value) {
        preferences.edit().putFloat("audio_fade_out", value).apply();
    }

    public void setAudioFormatIndex(int index, String path) {
        String fileExtension = FileUtils.getExtension(path);
        preferences.edit().putInt("audio_format_index" + fileExtension, index).apply();
    }

    /**
     * Joins the values with commas, e.g. 1.0f, 0.5f, 2.0f becomes "1.0,0.5,2.0", which
     * getAudioSoundChange splits back in the same order.
     */
    public void setAudioSoundChange(float change1, float change2, float change3) {
        String format = String.format(Locale.US, "%s,%s,%s", change1, change2, change3);
        preferences.edit().putString("audio_sound_change", format).apply();
    }

    /**
     * Writes the four ints comma-joined in this order, which is the array order
     * getAudioCompressInfo returns.
     */
    public void setAudioCompressInfo(int br, int qua, int srate, int ate) {
        String format = String.format(Locale.US, "%s,%s,%s,%s", br, qua, srate, ate);
        preferences.edit().putString("audio_compress_info", format).apply();
    }

    /**
     * Same four-int layout as setAudioCompressInfo, read back by getCreateSilentInfo in this
     * order.
     */
    public void setCreateSilentInfo(int sfi, int ao, int co, int duration) {
        String format = String.format(Locale.US, "%s,%s,%s,%s", sfi, ao, co, duration);
        preferences.edit().putString("create_silent_info", format).apply();
    }

    public void setAudioSpeedChange(float value) {
        preferences.edit().putFloat("audio_speed_change", value).apply();
    }

    public void setToAudioSuffixIndex(int value) {
        preferences.edit().putInt("to_audio_suffix_index", value).apply();
    }

    public void setVideoFadeIn(float value) {
        preferences.edit().putFloat("video_fade_in", value).apply();
    }

    public void setVideoFadeOut(float value) {
        preferences.edit().putFloat("video_fade_out", value).apply();
    }

    public void setVideoSoundChange(float value) {
        preferences.edit().putFloat("video_sound_change", value).apply();
    }
}
