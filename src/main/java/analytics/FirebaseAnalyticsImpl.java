/*
 * Sends app analytics to Firebase Analytics behind the AnalyticsListener interface; instances come
 * only from the nested AnalyticsFactory because the constructor is private. init asks for the App
 * Set ID asynchronously and, once it arrives, makes it the analytics user ID. onResume initializes
 * Firebase and fetches the FirebaseAnalytics instance. Every logging method writes through that
 * instance, so onResume must run before any of them, including the App Set ID callback.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.event.AnalyticsListener;

public class FirebaseAnalyticsImpl extends AnalyticsListener {
    /**
     * Null until onResume runs, and fetched again on each resume.
     */
    private FirebaseAnalytics analytics;

    private FirebaseAnalyticsImpl() {}

    private void onAppSetIdReady(AppSetIdInfo info) {
        setUserId(info.getId());
    }

    @Override
    public void init(Context context) {
        AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(this::onAppSetIdReady);
    }

    @Override
    public void onResume(Context context) {
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void setUserId(String id) {
        analytics.setUserId(id);
    }

    @Override
    public void logUserProperty(String key, String value) {
        analytics.setUserProperty(key, value);
    }

    @Override
    public void logEvent(String key, Bundle data) {
        analytics.logEvent(key, data);
    }

    /**
     * Builds the standard screen_view event from the screen name and the class's fully qualified
     * name.
     */
    @Override
    public void logScreen(String name, Class screenClass) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass.getName());
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static class AnalyticsFactory extends AnalyticsListener.DefaultListener {
        public AnalyticsListener create() {
            return new FirebaseAnalyticsImpl();
        }
    }
}
