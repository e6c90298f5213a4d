// Stand-in for the Tapjoy SDK's shared observables (not served by any registry); called members only.
package app.support;

import java.util.Observable;

/** Observables shared across the SDK. */
public final class Observers {

    /** Notifies observers when the configuration changes. */
    public static final Observable config = new Observable();

    /** Notifies observers when a session ends. */
    public static final Observable session = new Observable();

    private Observers() {
    }
}
