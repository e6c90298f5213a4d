// Stands in for the Open Measurement SDK's LifecycleMonitor, which AppInitializer starts with the application Context.
package session;

import android.content.Context;

/**
 * Keeps the application Context it was started with; nothing else of the SDK's is here.
 */
public final class LifecycleMonitor {

    private static final LifecycleMonitor INSTANCE = new LifecycleMonitor();

    private Context context;

    public static LifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
