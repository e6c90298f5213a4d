/*
 * Starts the session and support singletons with the application context, one after another in a
 * fixed order. An initialized flag makes every init call after the first do nothing.
 */
package app.init;

import android.content.Context;

import support.ArgumentChecks;
import support.DeviceUtils;
import support.ReportUtils;
import support.ScreenUtils;

import session.LifecycleMonitor;
import session.SessionRegistry;
import session.SettingsObserver;
import session.StateManager;

public class AppInitializer {
  private boolean initialized;

  private void requireContext(Context context) {
    ArgumentChecks.checkNotNull(context, "Application Context cannot be null");
  }

  void init(Context context) {
    // A null context fails this check before the flag is read or set.
    requireContext(context);
    if (!isInitialized()) {
      // The flag is set before any subsystem starts, so if one of them throws, the flag stays true
      // and a later init call does not retry.
      setInitialized(true);
      StateManager.getInstance().init(context);
      SessionRegistry.getInstance().init(context);
      DeviceUtils.init(context);
      ReportUtils.init(context);
      ScreenUtils.init(context);
      SettingsObserver.getInstance().init(context);
      LifecycleMonitor.getInstance().init(context);
    }
  }

  void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  boolean isInitialized() {
    return initialized;
  }
}
