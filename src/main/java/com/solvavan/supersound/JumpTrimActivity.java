package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import app.clip.TrimClip;

/**
 * Trims or jump-cuts one clip of the join list. Stand-in: the trim screen is a later job, so it
 * shows an empty screen with its title. The clip is no parcel, so only its position in the list
 * travels in the Intent.
 */
public class JumpTrimActivity extends BaseActivity {

    public static void start(Activity activity, TrimClip clip, int position) {
        Intent intent = new Intent(activity, JumpTrimActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
