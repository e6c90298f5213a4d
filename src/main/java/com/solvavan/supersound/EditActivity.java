package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Single-file audio editor (tool type 1), also the video editor after AudioOperationController
 * has split a video into its picture and sound (type 15). Stand-in: the editing screen is a later
 * job, so it shows an empty screen with its title.
 */
public class EditActivity extends BaseActivity {

    /** Opens the editor on an audio file; originalPath is the file the user picked. */
    public static void open(Activity activity, String path, String originalPath, int from) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("original_path", originalPath);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /** Same as {@link #open}. */
    public static void start(Activity activity, String path, String originalPath, int from) {
        open(activity, path, originalPath, from);
    }

    /**
     * Opens the editor on a video: videoPath is the picture track, audioPath its sound, gapMs
     * the length of sound the video's audio track is short of.
     */
    public static void openWithVideo(Activity activity, String videoPath, String audioPath,
                                     int gapMs, int from) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("path", audioPath);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("gap", gapMs);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
