package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Volume editor for one audio file (tool type 6). Stand-in: the volume editor is a later job, so
 * it shows an empty screen with its title.
 */
public class VolumeActivity extends BaseActivity {

    public static void open(Activity activity, String path, int from) {
        Intent intent = new Intent(activity, VolumeActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
