package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Equalizer for one audio file (tool type 12). Stand-in: the equalizer screen is a later job, so
 * it shows an empty screen with its title.
 */
public class EqualizerActivity extends BaseActivity {

    /** duration is the file's length in ms. */
    public static void open(Activity activity, String path, long duration) {
        Intent intent = new Intent(activity, EqualizerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        activity.startActivity(intent);
    }
}
