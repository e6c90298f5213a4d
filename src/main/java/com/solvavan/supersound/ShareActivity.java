/*
 * Builds one row per path received in the intent, each with a name, a full path, a play/stop
 * button and a share button. The player and playingButton fields are shared by every row:
 * togglePlay always calls stopPlayer before starting anything, stopPlayer releases the player and
 * resets the label, and onStop releases both when the screen is no longer visible.
 */
package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.media.MediaUtils;
import app.media.ShareHelper;

import v89.solvavan.supersound.R;

/**
 * Result screen after a save: lists the saved file or files, each of which can be played here
 * and shared through the system chooser.
 */
public class ShareActivity extends BaseActivity {

    private ArrayList<String> paths;
    private String mimeType;
    private MediaPlayer player;
    /** The play button of the file that is playing, or null. */
    private Button playingButton;

    /**
     * Wraps the single path in a one-element list and passes it to open.
     */
    public static void start(Activity activity, String path, String mimeType) {
        ArrayList<String> paths = new ArrayList<>(1);
        paths.add(path);
        open(activity, paths, mimeType);
    }

    public static void open(Activity activity, ArrayList<String> paths, String mimeType) {
        Intent intent = new Intent(activity, ShareActivity.class);
        // These keys must match the ones readIntentExtras reads, or the screen shows no files.
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("mime", mimeType);
        activity.startActivity(intent);
    }

    @Override
    protected void readIntentExtras() {
        paths = getIntent().getStringArrayListExtra("paths");
        // A missing extra gives an empty list, so onCreate adds no rows instead of failing on
        // null.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        mimeType = getIntent().getStringExtra("mime");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        LinearLayout list = findViewById(R.id.share_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String path : paths) {
            View row = inflater.inflate(R.layout.item_share_file, list, false);
            ((TextView) row.findViewById(R.id.share_name)).setText(new File(path).getName());
            ((TextView) row.findViewById(R.id.share_path)).setText(path);
            // Each listener captures its own row's path, and the clicked view is that row's play
            // button.
            row.findViewById(R.id.share_play).setOnClickListener(v -> togglePlay(path, (Button) v));
            row.findViewById(R.id.share_send).setOnClickListener(v -> share(path));
            list.addView(row);
        }
    }

    /** Plays the file, or stops it when it is the one playing. One file plays at a time. */
    private void togglePlay(String path, Button button) {
        // This is read before stopPlayer, which clears playingButton; reading it afterwards would
        // make a tap on the playing row restart it instead of stopping it.
        boolean wasPlaying = button == playingButton;
        stopPlayer();
        if (wasPlaying) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // Releases the half-set-up player; playingButton is already null, so no label changes.
            stopPlayer();
            MediaUtils.showToastRes(R.string.share_play_failed);
            return;
        }
        // When playback ends by itself, the label goes back to play and the player is released.
        player.setOnCompletionListener(mp -> stopPlayer());
        player.start();
        playingButton = button;
        button.setText(R.string.share_stop);
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playingButton != null) {
            playingButton.setText(R.string.share_play);
            playingButton = null;
        }
    }

    private void share(String path) {
        ArrayList<String> files = new ArrayList<>(1);
        files.add(path);
        // Shares only this row's file, with the screen's single mime type.
        ShareHelper.shareFiles(files, mimeType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }
}
