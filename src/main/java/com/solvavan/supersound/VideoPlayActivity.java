package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import app.model.AudioFile;

/**
 * Preview player for one audio or video file, from the media lists and the pickers. Stand-in:
 * the player is a later job, so it shows an empty screen with its title.
 */
public class VideoPlayActivity extends BaseActivity {

    public static void start(Activity activity, AudioFile item, boolean isVideo) {
        start(activity, item.getPath(), isVideo, -1, false, item.getName(), item.getDuration(),
                false);
    }

    /**
     * type is the operation the picker runs (-1 for none); the two other flags are passed on
     * as the extras "option1" and "option2", the callers don't show what they mean.
     */
    public static void start(Activity activity, String path, boolean isVideo, int type,
                             boolean option1, String name, long duration, boolean option2) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("type", type);
        intent.putExtra("option1", option1);
        intent.putExtra("name", name);
        intent.putExtra("duration", duration);
        intent.putExtra("option2", option2);
        activity.startActivity(intent);
    }

    /** Same as {@link #start(Activity, AudioFile, boolean)}. */
    public static void play(Activity activity, AudioFile item, boolean isVideo) {
        start(activity, item, isVideo);
    }

    /** Previews the item from a picker that runs operation type on it. */
    public static void playWithType(Activity activity, AudioFile item, boolean isVideo, int type) {
        start(activity, item.getPath(), isVideo, type, false, item.getName(), item.getDuration(),
                false);
    }

    /**
     * Called from the pages' onActivityResult for results this screen sent back. The stand-in
     * sends none, so nothing is handled.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode,
                                               Intent data) {
        return false;
    }
}
