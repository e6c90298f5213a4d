// Stand-in for a task of the Tapjoy SDK's ad unit (not served by any registry).
package support;

import com.tapjoy.a_2;

/** Hides the ad unit; the stand-in does nothing. */
public class AdUnitHideTask implements Runnable {

    public final a_2 adUnit;

    public AdUnitHideTask(a_2 adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void run() {
    }
}
