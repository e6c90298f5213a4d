// Stand-in for the Tapjoy SDK's ad-unit lifecycle observer (not served by any registry).
package support;

import com.tapjoy.a_2;

/** Observes an ad unit; the stand-in observes nothing. */
public class AdUnitObserver {

    public AdUnitObserver(a_2 adUnit) {
    }
}
