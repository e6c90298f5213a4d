/*
 * Wraps one Firebase Remote Config instance, built lazily through a holder class on the first
 * getInstance call. The constructor initializes Firebase from the app context when no Firebase app
 * exists. If obtaining the config throws, it retries initialization once. Callers apply defaults
 * and fetch, then read typed values by key from the wrapped instance.
 */
package app.ads;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.solvavan.supersound.App;

import v89.solvavan.supersound.R;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;

    /**
     * If the context is null or both attempts fail, remoteConfig stays null.
     */
    private RemoteConfigManager() {
        Context context = App.getContext();
        if (context != null && FirebaseApp.getApps(context).isEmpty()) {
            initFirebase();
        }
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            if (initFirebase()) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
            }
        }
    }

    public static RemoteConfigManager getInstance() {
        return RemoteConfigHolder.instance;
    }

    private boolean initFirebase() {
        Context context = App.getContext();
        return context != null && FirebaseApp.initializeApp(context) != null;
    }

    /**
     * Starts an asynchronous fetch and activate whose task is ignored, so reads right after may
     * still return defaults or earlier activated values.
     */
    public void fetchConfig() {
        try {
            remoteConfig.fetchAndActivate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String key) {
        return this.remoteConfig.getBoolean(key);
    }

    public int getInt(String key) {
        // Casts the long down, so out-of-range values wrap: 4294967297 becomes 1.
        return (int)this.getLong(key);
    }

    public long getLong(String key) {
        return this.remoteConfig.getLong(key);
    }

    public String getString(String key) {
        return this.remoteConfig.getString(key);
    }

    /**
     * Builds settings with library defaults and loads in-app defaults from the XML resource; both
     * calls are asynchronous and are not awaited.
     */
    public void applyDefaults() {
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(config);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * The JVM creates the instance when this class first loads, which happens on the first
     * getInstance call, and class loading makes that thread-safe.
     */
    private static class RemoteConfigHolder {
        private static final RemoteConfigManager instance = new RemoteConfigManager();
    }

}
