/*
 * Declares the playback contract that EasyExoPlayerAdapter and MediaPlayerAdapter implement:
 * queries for session id, position, duration and playing state, transport commands, speed, volume
 * and source setup. The three listener setters are package-private, so only classes in this
 * package can attach completion, error and state callbacks.
 */
package com.solvavan.supersound.view.videoview;

public abstract class VideoPlayer {


    public abstract int getAudioSessionId();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract void pause();

    public abstract void setPlayWhenReady(boolean playWhenReady);

    public abstract void relayout();

    public abstract void seekTo(long time);

    abstract void setCompletionListener(EasyExoPlayerView.OnCompletionListener listener);

    abstract void setErrorListener(EasyExoPlayerView.OnPlayerErrorListener listener);

    abstract void setStateChangeListener(EasyExoPlayerView.OnPlayerStateChangeListener listener);

    public abstract void setSpeed(float speed);

    public abstract void setSpeedAndPitch(float speed, float pitch);

    public abstract void setVideoSource(String path, boolean canSeek);

    public abstract void setVolume(float volume);

    public abstract void restart();

    public abstract void seekAndPlay(long time);

    public abstract void stop();
}
