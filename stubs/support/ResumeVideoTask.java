// Stand-in for a task of the Tapjoy SDK's ad unit (not served by any registry).
package support;

import com.tapjoy.a_2;

/** Resumes the ad unit's video; the stand-in does nothing. */
public class ResumeVideoTask implements Runnable {

    public final a_2 adUnit;

    public ResumeVideoTask(a_2 adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void run() {
    }
}
