/*
 * Singleton holding an enabled flag and a check of whether the app is still within a given
 * interval of its first open. The check is made against both the stored wall-clock first-open time
 * and the stored elapsed-realtime value.
 */
package app.audio2;

import android.os.SystemClock;

import com.solvavan.supersound.App;

import app.media.PreferenceStore;

public class Throttle {
    private boolean enabled;

    private static class InstanceHolder {
        private static final Throttle instance = new Throttle();
    }

    private Throttle() {
    }

    public static Throttle getInstance() {
        return InstanceHolder.instance;
    }

    public void init(App app) {
    }

    // True while less than the interval has passed since the first open, by wall clock or by elapsed realtime.
    public boolean checkInterval(long interval) {
        // The wall-clock test comes first; the elapsed-realtime test is used only once wall-clock
        // time is past the interval.
        if (System.currentTimeMillis() < PreferenceStore.getInstance().getFirstOpenTime() + interval) {
            return true;
        }
        long preErt = PreferenceStore.getInstance().getFirstOpenErt();
        long curErt = SystemClock.elapsedRealtime();
        // A zero stored value counts as unset: this call records the current elapsed realtime and
        // reports true.
        if (preErt == 0) {
            PreferenceStore.getInstance().setFirstOpenErt(curErt);
            return true;
        }
        // Elapsed realtime restarts at boot, so a current value not above the stored one gives
        // false. Example: stored 5,000,000 and current 50,000,000 is a 45,000,000 ms gap, true for
        // a one-day interval.
        return curErt > preErt && curErt - preErt < interval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
