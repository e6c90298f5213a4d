// Stand-in for the Tapjoy SDK's observable configuration (not served by any registry); called members only.
package app.support;

import java.util.Map;
import java.util.Observable;

/** The SDK's server configuration: overriding values and default values. */
public class ConfigObservable extends Observable {

    /** Values that override the app's settings. */
    public final Values overrides = new Values();

    /** Values used where the app sets none. */
    public final Values defaults = new Values();

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    /** One map of configuration values. */
    public static class Values {

        /** The values, or null. */
        public Map values;
    }
}
