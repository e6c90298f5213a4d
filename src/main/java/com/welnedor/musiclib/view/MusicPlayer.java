/*
 * A compact audio player view that puts a play button, a seek bar and a time label around one
 * MediaPlayer. setData resets the state and prepares the new path on TaskExecutor, and onPrepared
 * marks the player ready and starts playback straight away. While it plays, progressUpdater
 * reposts itself every 500 ms to move the seek bar and the time label. Audio focus is requested
 * when play starts and abandoned on pause, completion or stop, and focus changes either pause
 * playback or lower its volume. stop releases the player on a background thread, after which the
 * view cannot play again.
 */
package com.welnedor.musiclib.view;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.download.TaskExecutor;

import com.welnedor.musiclib.R;

import musicutil.NetworkTypeHelper;

import java.io.IOException;

public class MusicPlayer extends LinearLayout {

    private String dataPath;
    /**
     * Track length in milliseconds, used as the seek bar's maximum and to scale buffering
     * progress; setData sets it and onPrepared may replace it.
     */
    private int duration;
    /**
     * Gates every playback call on mediaPlayer; it is false from setData or stop until onPrepared
     * runs.
     */
    private boolean prepared;


    private ImageView playButton;
    private AppCompatSeekBar seekBar;
    private TextView timeText;

    private MediaPlayer mediaPlayer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so progress
     * updates run there.
     */
    private final Handler handler = new Handler();

    @Nullable
    private AudioFocusRequest focusRequest;

    @Nullable
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private final AudioManager audioManager;

    public MusicPlayer(@NonNull Context context) {
        super(context);
        initViews();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public MusicPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    public MusicPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Any earlier request is abandoned first, so at most one listener and request are held. API 26
     * and above uses an AudioFocusRequest, while older versions use the stream-based call with the
     * same listener.
     */
    private void requestAudioFocus() {
        abandonAudioFocus();
        AudioManager.OnAudioFocusChangeListener listener = focusChange -> MusicPlayer.this.onAudioFocusChange(focusChange);
        focusListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
            builder.setOnAudioFocusChangeListener(focusListener);
            focusRequest = builder.build();

            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposting before reading the position keeps the loop running every 500 ms until
            // stopProgressUpdates removes the callback.
            startProgressUpdates();
            int position = mediaPlayer.getCurrentPosition();
            setTime(position);
            seekBar.setProgress(position);
        }
    };

    private void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 500L);
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        } else {
            if (focusListener != null) {
                audioManager.abandonAudioFocus(focusListener);
                focusListener = null;
            }
        }
    }

    /**
     * pauseIfPlaying and playIfReady do nothing until prepared is set. Each keeps the button icon,
     * the playback state, the progress loop and audio focus changing together.
     */
    private void pauseIfPlaying() {
        if (prepared && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_video_start);
            mediaPlayer.pause();
            stopProgressUpdates();
            abandonAudioFocus();
        }
    }

    private void playIfReady() {
        if (prepared && !mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_video_pause);
            mediaPlayer.start();
            startProgressUpdates();
            requestAudioFocus();
        }
    }

    private void initViews() {
        // The player is created before inflation so the listeners below can attach to it.
        // audioManager is assigned only after this returns, which is fine because it is first used
        // when playback starts.
        mediaPlayer = new MediaPlayer();

        inflate(getContext(), R.layout.layout_music_player, this);
        playButton = findViewById(R.id.ic_play);
        seekBar = findViewById(R.id.seekBar);
        timeText = findViewById(R.id.tv_time);

        playButton.setOnClickListener(v -> onPlayClick(v));

        mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));

        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));

        mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete(mp));

        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> onBufferingUpdate(mp, percent));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Do nothing...
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing...
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek takes effect only when the thumb is released on a prepared player.
                // onSeekComplete then calls playIfReady, so seeking while paused also resumes
                // playback.
                if (prepared) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private boolean isMediaPlaying() {
        return mediaPlayer != null
                && prepared
                && mediaPlayer.isPlaying();
    }

    private void onPlayClick(View view) {
        // Clicks before a path is set or before preparation completes are ignored.
        if (!TextUtils.isEmpty(dataPath) && prepared) {
            if (mediaPlayer.isPlaying()) {
                pauseIfPlaying();
            } else {
                playIfReady();
            }
        }
    }

    private void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.ic_video_start);
        stopProgressUpdates();
        abandonAudioFocus();
    }

    private void setTime(long time) {
        String timeStr = NetworkTypeHelper.formatTime(time) + "/" + NetworkTypeHelper.formatTime(duration);
        timeText.setText(timeStr);
    }

    private void onPrepared(MediaPlayer mp) {
        // The player's own duration replaces the one given to setData only when it is positive and
        // different. For example, setData(path, 180000) followed by a reported 181234 moves the
        // seek bar maximum to 181234. Playback then starts at once.
        long d = mp.getDuration();
        if (d > 0 && d != duration) {
            duration = (int) d;
            seekBar.setMax(duration);
        }
        prepared = true;
        playIfReady();
    }

    private void onSeekComplete(MediaPlayer mp) {
        playIfReady();
    }

    private void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage is scaled to milliseconds, so 40% of 180000 gives a secondary
        // progress of 72000.
        int progress = (int) (percent / 100.f * duration);
        seekBar.setSecondaryProgress(progress);
    }

    private void onAudioFocusChange(int focusChange) {
        // Both transient and permanent loss pause playback. Ducking halves the volume, and
        // regaining focus restores full volume only if the player is still playing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (isMediaPlaying()) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (isMediaPlaying()) {
                mediaPlayer.setVolume(0.5f, 0.5f);
            }
        }
    }

    /**
     * Both releasePlayer and prepareSource run on TaskExecutor and lock this view, so a release
     * and a prepare never overlap.
     */
    private synchronized void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void prepareSource() {
        try {
            // stop() released the player: nothing is prepared after it.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(dataPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            stopProgressUpdates();
            // Clearing prepared before the background release makes the UI handlers stop calling
            // into the player before it is released.
            prepared = false;
            TaskExecutor.getInstance().execute(() -> MusicPlayer.this.releasePlayer());
            abandonAudioFocus();
        }
    }

    public void setData(String path, int duration) {
        // A null, empty or unchanged path is ignored, so calling this again with the current path
        // does not restart preparation.
        if (path != null
                && !path.equals(dataPath)
                && !TextUtils.isEmpty(path)) {
            prepared = false;
            // The given duration serves as the seek bar maximum until onPrepared reports the real
            // one.
            seekBar.setMax(this.duration = duration);
            seekBar.setProgress(0);
            timeText.setText("");

            this.dataPath = path;
            TaskExecutor.getInstance().execute(() -> MusicPlayer.this.prepareSource());
            playButton.setImageResource(R.drawable.ic_video_start);
            stopProgressUpdates();
        }
    }

    public void pause() {
        if (isMediaPlaying()) {
            // performClick returns true when a click listener ran, which here is onPlayClick and
            // in turn pauseIfPlaying. The direct call below is used only if no listener handled
            // the click.
            if (playButton.performClick()) {
                // 点击了播放按钮就会触发onPlayClick()方法
                return;
            }
            pauseIfPlaying();
        }
    }
}
