/*
 * Counts crashes reported from screens other than MainActivity and, from the fifth on, offers a
 * dialog that restarts the app from MainActivity. A report from the main activity clears the count
 * and sets restart_able in the private "watch_dog" preferences. Choosing restart clears that flag,
 * so no restart is offered until the main activity reports again.
 */
package app.audio2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.solvavan.supersound.App;
import com.solvavan.supersound.MainActivity;

import v89.solvavan.supersound.R;

public class CrashWatchDog {
    private SharedPreferences prefs;
    private int crashCount;

    private static CrashWatchDog instance = new CrashWatchDog();

    private CrashWatchDog() {
        prefs = App.getContext().getSharedPreferences("watch_dog", Context.MODE_PRIVATE);
    }

    public static CrashWatchDog getInstance() {
        return instance;
    }

    private void restartApp(DialogInterface dialog, int which) {
        // commit writes the flag synchronously, so it is stored before killAllProcesses ends the
        // process.
        prefs.edit().putBoolean("restart_able", false).commit();
        Intent intent = new Intent(App.instance, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        App.instance.startActivity(intent);
        App.instance.killAllProcesses();
    }

    /**
     * Cancel zeroes the in-memory count, so five more crash reports are needed before the dialog
     * can appear again.
     */
    private void resetCrashCount(DialogInterface dialog, int which){
        crashCount = 0;
    }

    public void handleCrash(boolean isMainActivity, Activity activity) {
        if (isMainActivity) {
            crashCount = 0;
            prefs.edit().putBoolean("restart_able", true).apply();
        } else {
            // The count lives only in memory and starts at 0 in each process. Once it reaches 5,
            // every later report shows the dialog until the count is reset.
            if (++crashCount >= 5) {
                if(activity != null && prefs.getBoolean("restart_able", true) && !activity.isFinishing()) {
                    EventReporter.getInstance().logErrorPage(activity.getClass().getSimpleName());
                    new AlertDialog.Builder(activity)
                        .setMessage(R.string.catch_tip)
                        .setCancelable(false)
                        .setPositiveButton(R.string.restart_app, (dialog, which) -> this.restartApp(dialog, which))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> this.resetCrashCount(dialog, which))
                        .show();
                }
            }
        }
    }
}
