package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Inserts another audio into one audio file (tool type 8). Stand-in: the insert screen is a later
 * job, so it shows an empty screen with its title.
 */
public class InsertActivity extends BaseActivity {

    /** duration is the file's length in ms. */
    public static void open(Activity activity, String path, long duration) {
        Intent intent = new Intent(activity, InsertActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        activity.startActivity(intent);
    }
}
