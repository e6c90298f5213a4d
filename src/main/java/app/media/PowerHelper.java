/*
 * Checks and requests exemption from battery optimizations, using request code 176 so
 * isBatteryOptimizationRequest can recognize the reply in onActivityResult. Each instance also
 * holds one partial wake lock, which acquireWakeLock creates lazily and releaseWakeLock drops.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class PowerHelper {
    private PowerManager.WakeLock wakeLock;

    public static boolean isBatteryOptimizationRequest(int requestCode) {
        return requestCode == 176;
    }

    /**
     * Returns true below API 23 or when the power service is unavailable.
     */
    public static boolean isIgnoringBatteryOptimizations(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                return powerManager.isIgnoringBatteryOptimizations(ctx.getPackageName());
            }
        }
        return true;
    }

    public static void requestIgnoreBatteryOptimizations(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            i.setData(Uri.parse("package:" + act.getPackageName()));
            act.startActivityForResult(i, 176);
        }
    }

    public void acquireWakeLock(Context ctx) {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // Tags the lock with the activity's local class name, or with the context's
                    // class name for other contexts.
                    String tag = ctx instanceof Activity ?
                            ((Activity) ctx).getLocalClassName() : ctx.getClass().getName();
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                    // Not reference-counted, so repeated acquire calls need only one release.
                    wakeLock.setReferenceCounted(false);
                }
            }
            if (wakeLock != null) {
                // A Long.MAX_VALUE timeout keeps the lock held until releaseWakeLock.
                wakeLock.acquire(Long.MAX_VALUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                // Clearing the field makes the next acquire create a fresh lock tagged from that
                // call's context.
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
