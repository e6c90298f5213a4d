package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * "Copy to": picks a folder to copy one file into. Stand-in: the folder picker is a later job,
 * so it shows an empty screen with its title.
 */
public class SendToFileActivity extends BaseActivity {

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, SendToFileActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }
}
