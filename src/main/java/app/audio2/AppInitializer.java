/*
 * Splits application start-up into an essential phase and a deferred phase, each given the
 * application object; this class does not order them, so the caller decides when each runs. The
 * essential phase sets up callbacks, start-up logging, remote config and the donation manager, and
 * the deferred phase starts the remaining SDKs, ad mediation and the night mode.
 */
package app.audio2;

import androidx.appcompat.app.AppCompatDelegate;

import com.lansosdk.videoeditor.LanSoEditor;
import com.solvavan.supersound.App;

import app.ads.AdConfigManager;
import app.ads.CallbackHelper;
import app.ads.RemoteConfigManager;
import app.ads2.AdStateTracker;
import app.subscription.DonateManager;

import com.welnedor.mediation.sdk.distribution.AdLog;

public class AppInitializer {

    private void initMediation(App app) {
        AdLog.setDebug(false);
        AdLog.setCacheFileName("mediation_os.dat");
        AdLog.setBaseUrl("https://mediation.example");

        AdStateTracker tracker = AdStateTracker.getInstance();
        tracker.registerNetworkReceiver(app);
        // The same tracker both watches network changes and receives the mediation log output.
        AdLog.setLogCallback(tracker);
    }

    public void initEssential(App app) {
        initCore(app);
        // Defaults are applied before the fetch so config reads have values until fetched ones
        // arrive.
        RemoteConfigManager.getInstance().applyDefaults();
        RemoteConfigManager.getInstance().fetchConfig();
        DonateManager.init(app, false);
    }

    private void initCore(App app) {
        CallbackHelper.initialize(app);
        EventReporter.getInstance().logAppStart(app);
    }

    public void initDeferred(App app) {
        Throttle.getInstance().init(app);

        AdConfigManager.getInstance().init();
        AppUpdater.fetchRemoteConfig();
        LanSoEditor.initSDK(app);
        initMediation(app);
        EventReporter.getInstance().logOverseaInit(app);

        // Forces light mode for the whole app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
