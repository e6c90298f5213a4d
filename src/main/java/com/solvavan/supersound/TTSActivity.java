package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Text to speech. Stand-in: the screen is a later job, so it shows an empty screen with its
 * title.
 */
public class TTSActivity extends BaseActivity {

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, TTSActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
