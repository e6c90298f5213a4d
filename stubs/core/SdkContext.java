// Stands in for the Open Measurement SDK's SdkContext: the Context that its sessions use.
package core;

import android.content.Context;

/**
 * Holds the Context that session.StateManager sets; null until then.
 */
public final class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private Context context;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
