// Stand-in for the Tapjoy SDK's campaign session (not served by any registry); called members only.
package app.support;

import android.content.Context;

/** A campaign being shown, its context and listener. */
public class Session {

    public Context context;

    public CampaignState state;

    public Listener listener;

    /** Hears clicks on a campaign's regions. */
    public interface Listener {

        /** Called on a click on a region. */
        void onRegionClicked(String placement, String payload);
    }
}
