// Stand-in for the Tapjoy SDK's session state (not served by any registry); called members only.
package app.support;

import java.util.concurrent.atomic.AtomicBoolean;

/** Whether a session runs, and its tracker. */
public class SessionState {

    /** True while a session runs. */
    public final AtomicBoolean running = new AtomicBoolean();

    /** The session's tracker. */
    public SessionTracker tracker;
}
