/*
 * Keeps one ExoPlayer, built lazily, that draws into a child SurfaceView and reports to two
 * optional listeners. Until setVideoSource runs, and again after release(), the getters return 0
 * or false and the control calls do nothing. Changes in isPlaying go to the state listener, and
 * reaching STATE_ENDED goes to the completion listener. pause() and stop() also send onPaused
 * themselves, even when no player exists.
 */
package com.solvavan.supersound.view.videoview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.io.File;

/**
 * Video view over ExoPlayer: the picture on a SurfaceView, and the playback calls that
 * EasyExoPlayerAdapter forwards. The player is made with the first source and lives until
 * release(). Positions are in milliseconds.
 */
public class EasyExoPlayerView extends FrameLayout implements Player.Listener {

    public interface OnCompletionListener {
        void onComplete();
    }

    /**
     * Errors are handled inside the backends; no caller receives them yet.
     */
    public interface OnPlayerErrorListener {
    }

    public interface OnPlayerStateChangeListener {
        void onPlayStateChanged(boolean playing);

        void onPaused();
    }

    private final SurfaceView surfaceView;
    private ExoPlayer player;
    private OnCompletionListener completionListener;
    private OnPlayerStateChangeListener stateListener;

    public EasyExoPlayerView(Context context) {
        this(context, null);
    }

    public EasyExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the file and starts it as soon as it is ready. canSeek changes nothing here: ExoPlayer
     * seeks in any file it plays.
     */
    public void setVideoSource(String path, boolean canSeek) {
        // Built only once, so the surface and listener are attached once; later calls swap the
        // media item on the same player. After release() a new player is built here.
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.setVideoSurfaceView(surfaceView);
            player.addListener(this);
        }
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        // prepare() begins loading, and playWhenReady makes playback start as soon as enough is
        // buffered.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public int getAudioSessionId() {
        return player == null ? 0 : player.getAudioSessionId();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** 0 until the file's duration is known. */
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        // ExoPlayer returns a negative value (C.TIME_UNSET) while the duration is unknown, which
        // callers see as 0.
        return duration < 0 ? 0 : duration;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        // Sent even when there is no player. If it was playing, the listener may also get
        // onPlayStateChanged(false) from the player for the same pause.
        if (stateListener != null) {
            stateListener.onPaused();
        }
    }

    public void seekTo(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    public void seekAndPlay(long time) {
        if (player != null) {
            // play() sets playWhenReady, so a paused player resumes from the new position.
            player.seekTo(time);
            player.play();
        }
    }

    public void restart() {
        seekAndPlay(0);
    }

    public void stop() {
        if (player != null) {
            // ExoPlayer's stop leaves the player idle with its media item kept; setVideoSource
            // prepares it again.
            player.stop();
        }
        if (stateListener != null) {
            stateListener.onPaused();
        }
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        if (player != null) {
            // Both values are factors where 1 is normal speed and pitch; PlaybackParameters throws
            // if either is not above 0.
            player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void release() {
        if (player != null) {
            // The listener is removed first so no callbacks reach this view during or after
            // release, and nulling the field makes later calls no-ops.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPlayerErrorListener(OnPlayerErrorListener listener) {
        // No caller receives errors yet (see OnPlayerErrorListener).
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (stateListener != null) {
            stateListener.onPlayStateChanged(isPlaying);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // STATE_ENDED comes when the media plays to its end; stop() moves the player to idle
        // instead, so it never reports completion.
        if (state == Player.STATE_ENDED && completionListener != null) {
            completionListener.onComplete();
        }
    }
}
