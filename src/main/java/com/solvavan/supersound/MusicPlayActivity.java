package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import app.model.AudioFile;

/**
 * Audio player over a list of files, starting at one of them. Stand-in: the player is a later
 * job, so it shows an empty screen with its title.
 */
public class MusicPlayActivity extends BaseActivity {

    public static void start(Activity activity, ArrayList<AudioFile> files, int position) {
        ArrayList<String> paths = new ArrayList<>(files.size());
        for (AudioFile file : files) {
            paths.add(file.getPath());
        }
        Intent intent = new Intent(activity, MusicPlayActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
