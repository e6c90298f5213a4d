/*
 * Drives an android.media.MediaPlayer behind the VideoPlayer interface. Loading is asynchronous:
 * loadUri or setVideoSource sets preparing and posts the reset, setDataSource and prepareAsync
 * steps to the EventBus handler. Later, onPrepared clears preparing, sets prepared, reads the
 * duration and starts playback at full volume. Most commands check isReady() and are silently
 * dropped before preparation ends or after stop. Pause, stop and play-state changes are reported
 * to the single state listener. Speed, pitch and relayout have no effect here.
 */
package com.solvavan.supersound.view.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import app.download.EventBus;
import app.media.MediaUtils;

public class MediaPlayerAdapter extends VideoPlayer{

    private final MediaPlayer mediaPlayer;
    private EasyExoPlayerView.OnPlayerStateChangeListener stateListener;
    private boolean released = false;
    /**
     * True from a load request until onPrepared, an error callback or a failed setup clears it.
     * While it is set, further load requests are ignored.
     */
    private boolean preparing;
    /**
     * True from onPrepared until stop() or release(); together with !preparing it makes up
     * isReady().
     */
    private boolean prepared;
    /**
     * Cached duration in ms. 0 means unknown, and getDuration() or onPrepared fills it in.
     */
    private long durationMs;

    public MediaPlayerAdapter() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
    }

    public void loadUri(Context context, Uri uri) {
        // A second load while one is pending is dropped, not queued.
        if (released || preparing) return;
        preparing = true;
        EventBus.getHandler()
                .post(() -> prepareUri(context, uri));
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 after release, where EasyExoPlayerAdapter returns -1.
        if (released) return 0;
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public long getCurrentPosition() {
        return isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // A 0 is read again on each call once the player is ready. For example, if MediaUtils
        // reported 0 for a path, the value comes from the player instead.
        if (durationMs == 0 && isReady()) {
            durationMs = mediaPlayer.getDuration();
        }
        return durationMs;
    }

    @Override
    public boolean isPlaying() {
        return isReady() && mediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        if (released) return;
        released = true;
        setCompletionListener(null);
        setErrorListener(null);
        setStateChangeListener(null);
        mediaPlayer.release();
        prepared = false;
        preparing = false;
    }

    @Override
    public void pause() {
        if (isReady()) {
            mediaPlayer.pause();
        }
        // The field is read once into a local, so the null check and the call see the same
        // listener. The paused event fires even when the player was not ready and nothing was
        // paused.
        EasyExoPlayerView.OnPlayerStateChangeListener listener = stateListener;
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (isReady()) {
            // When ready, this starts or pauses playback as requested.
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            EasyExoPlayerView.OnPlayerStateChangeListener listener = stateListener;
            if (listener != null) {
                listener.onPlayStateChanged(playWhenReady);
            }
        }
    }

    @Override
    public void relayout() {}

    @Override
    public void seekTo(long time) {
        if (isReady()) {
            // MediaPlayer seeks take int milliseconds, so the cast keeps only the low 32 bits of
            // the long.
            mediaPlayer.seekTo((int) time);
        }
    }

    @Override
    public void setCompletionListener(EasyExoPlayerView.OnCompletionListener listener) {
        // Each call replaces the player's completion listener with a lambda that forwards to the
        // given listener.
        mediaPlayer.setOnCompletionListener(mp -> notifyCompletion(listener, mp));
    }

    @Override
    void setErrorListener(EasyExoPlayerView.OnPlayerErrorListener listener) {
        mediaPlayer.setOnErrorListener(this::handleError);
    }

    @Override
    void setStateChangeListener(EasyExoPlayerView.OnPlayerStateChangeListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public void setSpeedAndPitch(float speed, float pitch) {

    }

    @Override
    public void setVideoSource(String path, boolean canSeek) {
        if (released || preparing) return;
        preparing = true;
        EventBus.getHandler()
                .post(() -> prepareSource(path));
    }

    @Override
    public void setVolume(float volume) {
        if (isReady()) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void restart() {
        // Like seekAndPlay, this does nothing until the player is ready.
        seekAndPlay(0);
    }


    @Override
    public void seekAndPlay(long time) {
        if (isReady()) {
            mediaPlayer.seekTo((int) time);
            mediaPlayer.start();
            EasyExoPlayerView.OnPlayerStateChangeListener listener = stateListener;
            if (listener != null) {
                listener.onPlayStateChanged(true);
            }
        }
    }

    @Override
    public void stop() {
        if (isReady()) {
            // After stop, MediaPlayer must be prepared again before it can play. Clearing prepared
            // therefore turns most commands into no-ops until the next load.
            mediaPlayer.stop();
            prepared = false;
        }
        EasyExoPlayerView.OnPlayerStateChangeListener listener = stateListener;
        if (listener != null) {
            listener.onPaused();
        }
    }


    private static void notifyCompletion(EasyExoPlayerView.OnCompletionListener listener, MediaPlayer mp) {
        listener.onComplete();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener. Clearing preparing lets a new load request through.
     */
    private boolean handleError(MediaPlayer mp, int what, int extra) {
        preparing = false;
        return true;
    }

    private void prepareUri(Context context, Uri uri) {
        try {
            // MediaPlayer accepts setDataSource only when idle, so the player is reset first,
            // whatever state a previous source, stop or error left it in.
            mediaPlayer.reset();
            prepared = false;
            // The duration is reset so that it is read from the player once it is prepared.
            durationMs = 0;
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            preparing = false;
        }
    }

    private void prepareSource(String path) {
        try {
            mediaPlayer.reset();
            prepared = false;
            // For a path, the duration is taken up front from MediaUtils. If that gives 0,
            // onPrepared reads it from the player instead.
            durationMs = MediaUtils.getAudioDuration(path);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On a setup failure only preparing is cleared, so the adapter stays not ready and a
            // new load is accepted.
            preparing = false;
        }
    }

    private boolean isReady() {
        // During a reload, preparing becomes true before the posted task clears prepared. Checking
        // preparing as well keeps commands off the old source in that window.
        return prepared && !preparing;
    }

    private void onPrepared(MediaPlayer mp) {
        if (durationMs == 0)
            durationMs= mediaPlayer.getDuration();
        preparing = false;
        prepared = true;
        // Playback starts on its own once the player is prepared, because any earlier
        // setPlayWhenReady call was ignored while the player was not ready.
        mediaPlayer.start();
        mediaPlayer.setVolume(1f, 1f);
        EasyExoPlayerView.OnPlayerStateChangeListener listener = stateListener;
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }
}
