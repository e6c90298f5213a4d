/*
 * Static entry point that forwards to one shared AppInitializer, always passing the application
 * context.
 */
package app.init;

import android.content.Context;

public final class AppInit {
  private static AppInitializer impl = new AppInitializer();

  public static boolean isInitialized() {
    return impl.isInitialized();
  }

  public static void init(Context context) {
    impl.init(context.getApplicationContext());
  }
}
