// Stands in for the Open Measurement SDK's StateManager, which AppInitializer starts first.
package session;

import android.content.Context;

import core.SdkContext;

/**
 * Hands the application Context to {@link SdkContext}, where the ad sessions read it.
 */
public final class StateManager {

    private static final StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SdkContext.getInstance().setContext(context.getApplicationContext());
    }
}
