package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Trims one audio file (tool type 4). Stand-in: the trim screen is a later job, so it shows an
 * empty screen with its title.
 */
public class TrimAudioActivity extends BaseActivity {

    public static void open(Activity activity, String path, String name, int from) {
        Intent intent = new Intent(activity, TrimAudioActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("name", name);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
