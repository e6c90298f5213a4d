// Stand-in for the Tapjoy SDK's campaign (not served by any registry); called members only.
package app.support;

/** A campaign and the tracker of its events. */
public class Campaign {

    public SessionTracker tracker;
}
