package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Multi-track editor (tool type 17, and the Tools grid's entry 18); DraftManager reopens its
 * drafts with the extra "id". Stand-in: the editor is a later job, so it shows an empty screen
 * with its title.
 */
public class TrackEditActivity extends BaseActivity {

    /** Opens the editor with a first track; a null path opens it empty. */
    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, TrackEditActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    /** Same as {@link #open}. */
    public static void start(Activity activity, String path) {
        open(activity, path);
    }
}
