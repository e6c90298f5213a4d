package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavan.supersound.view.videoview.EasyExoPlayerView;

import app.audio2.AudioOperationController;
import app.media.MediaUtils;
import app.model.AudioFile;

import v89.solvavan.supersound.R;

/**
 * Preview player for one audio or video file, from the media lists and the pickers: the file's
 * name and duration, play/pause and a seek bar. Opened from a picker with its operation type, it
 * offers "Use", which hands the file back to the picker; handleActivityResult then runs the
 * operation on it there.
 */
public class VideoPlayActivity extends BaseActivity implements
        EasyExoPlayerView.OnPlayerStateChangeListener, EasyExoPlayerView.OnCompletionListener {

    static final int REQUEST_PLAY = 1300;
    private static final long PROGRESS_INTERVAL_MS = 250;

    private String path;
    private String name;
    private long duration;
    private int type;

    private EasyExoPlayerView playerView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeView;
    private boolean ended;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            showProgress(playerView.getCurrentPosition());
            if (playerView.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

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
        activity.startActivityForResult(intent, REQUEST_PLAY);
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
     * Called from onActivityResult of the screen that opened the preview. A file the user chose
     * to use goes to the operation of its type, run on that screen; true when the result was
     * this screen's.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode,
                                               Intent data) {
        if (requestCode != REQUEST_PLAY || resultCode != RESULT_OK || data == null) {
            return false;
        }
        AudioFile item = new AudioFile();
        item.setPath(data.getStringExtra("path"));
        item.setName(data.getStringExtra("name"));
        item.setDuration(data.getLongExtra("duration", 0));
        new AudioOperationController(activity, data.getIntExtra("type", -1)).startWithItem(item);
        return true;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        name = intent.getStringExtra("name");
        duration = intent.getLongExtra("duration", 0);
        type = intent.getIntExtra("type", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        playerView = findViewById(R.id.player_view);
        playButton = findViewById(R.id.player_play);
        seekBar = findViewById(R.id.player_seek);
        timeView = findViewById(R.id.player_time);
        ((TextView) findViewById(R.id.player_name)).setText(name);
        seekBar.setMax((int) duration);
        showProgress(0);

        playerView.setOnPlayerStateChangeListener(this);
        playerView.setOnCompletionListener(this);
        playButton.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    showProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                ended = false;
                playerView.seekTo(bar.getProgress());
            }
        });
        if (type >= 0) {
            View use = findViewById(R.id.player_use);
            use.setVisibility(View.VISIBLE);
            use.setOnClickListener(v -> use());
        }
        playerView.setVideoSource(path, true);
    }

    private void togglePlay() {
        if (playerView.isPlaying()) {
            playerView.pause();
        } else if (ended) {
            ended = false;
            playerView.restart();
        } else {
            playerView.setPlayWhenReady(true);
        }
    }

    private void use() {
        Intent data = new Intent();
        data.putExtra("path", path);
        data.putExtra("name", name);
        data.putExtra("duration", duration);
        data.putExtra("type", type);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The position on the seek bar and as "position / duration"; the player's duration once known. */
    private void showProgress(long position) {
        long total = playerView.getDuration();
        if (total > 0 && total != duration) {
            duration = total;
            seekBar.setMax((int) total);
        }
        seekBar.setProgress((int) position);
        timeView.setText(getString(R.string.player_time, MediaUtils.formatDurationMmSs(position),
                MediaUtils.formatDurationMmSs(duration)));
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onPaused() {
        playButton.setImageResource(R.drawable.ic_player_play);
    }

    @Override
    public void onComplete() {
        ended = true;
        showProgress(duration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressTask);
        playerView.release();
        super.onDestroy();
    }
}
