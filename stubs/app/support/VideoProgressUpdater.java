// Stand-in for a task of the Tapjoy SDK's ad unit (not served by any registry).
package app.support;

import com.tapjoy.a_2;

/** Sends the ad unit's video progress; the stand-in does nothing. */
public class VideoProgressUpdater implements Runnable {

    public final a_2 adUnit;

    public VideoProgressUpdater(a_2 adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void run() {
    }
}
