/*
 * Initialises and starts the ad SDK singleton for an activity. The fragment entry point resolves
 * the host activity and delegates to the activity entry point, and a null fragment or activity
 * leaves the SDK untouched.
 */
package app.audio2;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.solvavan.supersound.App;

import app.media.DeviceIdProvider;
import app.media.MediaUtils;
import app.media.FileUtils;
import app.sdk.AdSdk;

public class AnalyticsInit {
    public static void initAnalyticsFromFragment(Fragment fragment) {
        if (fragment == null) return;
        initAnalytics(fragment.getActivity());
    }

    public static void initAnalytics(Activity activity) {
        if (activity == null) return;
        // The calls run in order: init, then setOption with the log file, then start. The endpoint
        // comes from the server.service system property, with a built-in default when that
        // property is unset.
        AdSdk.getInstance().init(activity, System.getProperty("server.service", "https://api.service.example"), "ae_oversea",
                DeviceIdProvider.getDeviceId(activity), MediaUtils.getCurrentLocale(),
                App.instance.getChannel(), App.instance.getVersionCode(), App.instance.getVersionName());
        AdSdk.getInstance().setOption(FileUtils.getLogFile());
        AdSdk.getInstance().start(activity);
    }
}
