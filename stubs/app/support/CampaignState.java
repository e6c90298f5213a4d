// Stand-in for the Tapjoy SDK's shown-campaign state (not served by any registry); called members only.
package app.support;

import android.app.Dialog;
import android.content.Context;

/** The state of a campaign being shown. */
public class CampaignState {

    /** The dialog showing the campaign. */
    public Dialog dialog;

    public Campaign campaign;

    /** Holds the attributes sent with click events. */
    public EventHolder content;

    public ActionHandler actionHandler;

    /** True once an action ran. */
    public boolean actionTaken;

    /** The placement showing the campaign. */
    public String placement;

    /** True while the toggle button shows its other half. */
    public boolean toggled;

    /** Runs a campaign's actions. */
    public interface ActionHandler {

        /** Runs the action with its decoded data. */
        void handle(Context context, String action, String data);
    }
}
