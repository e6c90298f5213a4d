package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Pitch and speed of one audio file (tool type 11). Stand-in: the pitch screen is a later job, so
 * it shows an empty screen with its title.
 */
public class ToneActivity extends BaseActivity {

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, ToneActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }
}
