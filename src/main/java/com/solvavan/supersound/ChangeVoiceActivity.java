package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Voice changer for one audio file (tool type 5). Stand-in: the voice changer is a later job, so
 * it shows an empty screen with its title.
 */
public class ChangeVoiceActivity extends BaseActivity {

    public static void open(Activity activity, String path, int from) {
        Intent intent = new Intent(activity, ChangeVoiceActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
