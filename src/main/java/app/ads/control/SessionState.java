/*
 * Keeps the player's maximum level, the app version and the user segment in a lazily created
 * shared instance, backed by the same preference file as ConsentState. init stores the first
 * non-null context and loads saved values once. buildLevelParams later compares the current level
 * and app version with the cached ones, persists any change, and returns a parameter map that
 * holds max_level only when something changed.
 */
package app.ads.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tapjoy.TJSegment;

import java.util.HashMap;

public class SessionState {

    public static SessionState instance = null;

    public Context context;

    public int maxLevel = 0;

    public String appVersion = null;
    public TJSegment userSegment = null;

    public int getCachedMaxLevel() {
        return cachedMaxLevel;
    }

    public int cachedMaxLevel = 0;

    public String getAppVersion() {
        return appVersion;
    }

    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    /**
     * Example: with a cached level of 3 and maxLevel 5, the call returns {max_level=5} and caches
     * 5; a second call with the same version and level returns an empty map. When maxLevel is zero
     * or less, the map is empty and nothing is touched.
     */
    public final HashMap buildLevelParams() {
		final HashMap params = new HashMap();
		boolean levelChanged = false;

        if (maxLevel > 0) {
            // The previous values are captured here because cachedMaxLevel and appVersion are
            // overwritten below, and the change test compares against the old ones.
            String cachedVersion = getAppVersion();
            int cachedLevel = getCachedMaxLevel();
            cachedMaxLevel = maxLevel;

            if (context != null) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo =
                            packageManager.getPackageInfo(context.getPackageName(), 0);
                    appVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // If the lookup fails, the error is logged and appVersion keeps its previous
                    // value.
                    Log.e("", e.getMessage());
                }
            }
            // With no previous version, a version change alone cannot trigger an update; only a
            // level that differs from the cached one can.
            if ((cachedVersion != null && !appVersion.equals(cachedVersion)) ||
                    cachedLevel != maxLevel) {
                if (context != null && cachedMaxLevel > 0) {
                    new PrefsStore(context, PREF_KEY).putInt(MAX_LEVEL_CACHE_Key,
                            cachedMaxLevel);
                }
                if (context != null && appVersion!= null && ! appVersion.isEmpty()) {
                    new PrefsStore(context, PREF_KEY).putString(APP_VERSION_KEY,
                            appVersion);
                }
                levelChanged = true;
            }
        }
        if (levelChanged) {
        	ParamUtils.putParam(params, "max_level", "" + maxLevel, true);
        }
		return params;
	}

	public synchronized void init(Context context) {
		// Later calls are ignored entirely, so saved values load only once.
		if (context!= null && this.context == null) {
			this.context = context;
			loadSegment();
		}
	}

	private void loadSegment() {

		SessionState instance = getInstance();
		final PrefsStore prefs = new PrefsStore(instance.context, PREF_KEY);
        // Each field is loaded only while it is still unset in memory (a level of zero or less, or
        // null), so values set before init are kept.
        if (instance.maxLevel <= 0 && prefs.contains(MAX_LEVEL_KEY)) {
            instance.maxLevel = prefs.getInt(MAX_LEVEL_KEY, -1);
        }
        if (instance.cachedMaxLevel <= 0 && prefs.contains(MAX_LEVEL_CACHE_Key)) {
            instance.cachedMaxLevel = prefs.getInt(MAX_LEVEL_CACHE_Key, -1);
        }
        if (instance.appVersion == null && prefs.contains(APP_VERSION_KEY)) {
            instance.appVersion = prefs.getString(APP_VERSION_KEY, null);
        }
        if (instance.userSegment == null && prefs.contains(SEGMENT_KEY)) {
            instance.userSegment = TJSegment.valueOf(prefs.getInt(SEGMENT_KEY,
                    TJSegment.UNKNOWN.getValue()));
        }

        instance = getInstance();

        // Only a positive level is written back; the segment is stored as its int value, or
        // removed when it is UNKNOWN.
        if (instance.context != null && instance.maxLevel > 0) {
            new PrefsStore(instance.context, PREF_KEY).putInt(MAX_LEVEL_KEY,
                    instance.maxLevel);
        }

        instance = getInstance();

        if (instance.context != null && instance.userSegment != null) {
            if (instance.userSegment.equals(TJSegment.UNKNOWN)) {
                new PrefsStore(instance.context, PREF_KEY).remove(SEGMENT_KEY);
            } else {
                new PrefsStore(instance.context, PREF_KEY).putInt(SEGMENT_KEY,
                        instance.userSegment.getValue());
            }
        }
	}

    private static final String PREF_KEY = "tjcPrefrences";
    private static final String MAX_LEVEL_CACHE_Key = "pref_max_level_cache";
    private static final String MAX_LEVEL_KEY = "pref_max_level";
    private static final String APP_VERSION_KEY = "pref_app_version";
    private static final String SEGMENT_KEY = "pref_user_segment";

}
