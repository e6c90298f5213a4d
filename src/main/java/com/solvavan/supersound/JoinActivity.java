package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.model.AudioFile;

/**
 * Joins the selected audio files into one (tool type 2). Stand-in: the join screen is a later
 * job, so it shows an empty screen with its title.
 */
public class JoinActivity extends BaseActivity {

    public static void open(Activity activity, List<AudioFile> files) {
        ArrayList<String> paths = new ArrayList<>(files.size());
        for (AudioFile file : files) {
            paths.add(file.getPath());
        }
        Intent intent = new Intent(activity, JoinActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }
}
