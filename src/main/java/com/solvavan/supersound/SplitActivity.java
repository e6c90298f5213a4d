package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Split editor for one audio file (tool type 18); DraftManager reopens its drafts with the
 * extra "id". Stand-in: the split editor is a later job, so it shows an empty screen with its
 * title.
 */
public class SplitActivity extends BaseActivity {

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, SplitActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }
}
