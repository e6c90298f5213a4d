package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Takes the sound out of one video (tool type 14). Stand-in: the extraction screen is a later job,
 * so it shows an empty screen with its title.
 */
public class VideoToAudioActivity extends BaseActivity {

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoToAudioActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }
}
