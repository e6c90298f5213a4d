package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio2.PlaybackManager;
import app.media.MediaUtils;
import app.model.AudioFile;

import v89.solvavan.supersound.R;

/**
 * Audio player over a list of files, starting at one of them. PlaybackManager keeps the list and
 * plays it through MusicPlayerService; this screen shows the track and sends the taps: play or
 * pause, seek, previous, next and the speed. Leaving the screen stops the service.
 */
public class MusicPlayActivity extends BaseActivity {

    /** The speeds the speed button steps through, in order. */
    private static final float[] SPEEDS = {1.0f, 1.5f, 2.0f, 0.5f};

    private List<AudioFile> playlist;
    private int position;

    private TextView nameView;
    private TextView timeView;
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView speedView;

    /** PlaybackManager's reports, shown on screen; its own object, as its onStart is not the activity's. */
    private final PlaybackManager.PlaybackListener listener = new PlaybackManager.PlaybackListener() {
        @Override
        public void onTrackChanged(AudioFile data) {
            nameView.setText(data.getName());
            seekBar.setProgress(0);
            showTime(0, 0);
            showPlaying(true);
        }

        @Override
        public void onTrackPrepared(MediaPlayer mp, Bitmap cover) {
            seekBar.setMax(mp.getDuration());
        }

        @Override
        public void onPlayProgress(int position, int total) {
            seekBar.setMax(total);
            seekBar.setProgress(position);
            showTime(position, total);
        }

        @Override
        public void onStart() {
            showPlaying(true);
        }

        @Override
        public void onPaused() {
            showPlaying(false);
        }

        @Override
        public void onStopped() {
            showPlaying(false);
        }

        @Override
        public void onCompleted() {
        }
    };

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

    @Override
    protected void readIntentExtras() {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        playlist = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                AudioFile file = new AudioFile();
                file.setPath(path);
                file.setName(new File(path).getName());
                playlist.add(file);
            }
        }
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        nameView = findViewById(R.id.player_name);
        timeView = findViewById(R.id.player_time);
        seekBar = findViewById(R.id.player_seek);
        playButton = findViewById(R.id.player_play);
        speedView = findViewById(R.id.player_speed);

        PlaybackManager manager = PlaybackManager.getInstance();
        playButton.setOnClickListener(v -> {
            if (manager.isPlaying()) {
                manager.pause();
            } else {
                manager.resume();
            }
        });
        findViewById(R.id.player_prev).setOnClickListener(v -> manager.playPrevious());
        findViewById(R.id.player_next).setOnClickListener(v -> manager.playNext());
        speedView.setOnClickListener(v -> {
            manager.setSpeed(nextSpeed(manager.getSpeed()));
            showSpeed();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    showTime(progress, bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                manager.seekTo(bar.getProgress());
            }
        });
        showSpeed();
        showTime(0, 0);

        manager.addListener(listener);
        if (savedInstanceState == null) {
            manager.setPlaylist(playlist, position, true);
        }
    }

    /** The speed after this one in SPEEDS; a speed not in the list goes back to normal. */
    static float nextSpeed(float speed) {
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == speed) {
                return SPEEDS[(i + 1) % SPEEDS.length];
            }
        }
        return SPEEDS[0];
    }

    private void showSpeed() {
        speedView.setText(getString(R.string.player_speed,
                String.valueOf(PlaybackManager.getInstance().getSpeed())));
    }

    private void showTime(int position, int duration) {
        timeView.setText(getString(R.string.player_time, MediaUtils.formatDurationMmSs(position),
                MediaUtils.formatDurationMmSs(duration)));
    }

    private void showPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.ic_svg_pause : R.drawable.ic_svg_start);
    }

    @Override
    protected void onDestroy() {
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.removeListener(listener);
        if (isFinishing()) {
            manager.stopService();
        }
        super.onDestroy();
    }
}
