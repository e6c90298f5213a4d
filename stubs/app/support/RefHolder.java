// Stand-in for the Tapjoy SDK's reference holder (not served by any registry); called members only.
package app.support;

import java.lang.ref.Reference;

/** Holds one reference that may be replaced. */
public class RefHolder {

    /** The held reference, or null. */
    public Reference ref;
}
