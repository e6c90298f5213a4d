/*
 * Adapts EasyExoPlayerView to VideoPlayer by forwarding each call to the view. A released flag
 * makes release one-way. After release, queries return fixed values (-1 for the session id, 0 for
 * position and duration, false for playing) and commands do nothing. Callers may therefore keep a
 * stale adapter without ever reaching the released view.
 */
package com.solvavan.supersound.view.videoview;

public class EasyExoPlayerAdapter extends VideoPlayer{

    private final EasyExoPlayerView playerView;
    private boolean released = false;

    EasyExoPlayerAdapter(EasyExoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public int getAudioSessionId() {
        if (released) return -1;
        return playerView.getAudioSessionId();
    }
    @Override
    public long getCurrentPosition() {
        if (released) return 0;
        return playerView.getCurrentPosition();
    }
    @Override
    public long getDuration() {
        if (released) return 0;
        return playerView.getDuration();
    }
    @Override
    public boolean isPlaying() {
        if (released) return false;
        return playerView.isPlaying();
    }
    @Override
    public void release() {
        // Repeated calls return early, so the view is released at most once. Listeners are cleared
        // before the view is released, so no callback comes back through this adapter afterwards.
        if (released) return;
        released = true;
        setCompletionListener(null);
        setErrorListener(null);
        setStateChangeListener(null);
        playerView.release();
    }

    @Override
    public void pause() {
        if (released) return;
        playerView.pause();
    }
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released) return;
        playerView.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void relayout() {
        if (released) return;
        // Relayout only requests a layout pass on the view.
        playerView.requestLayout();
    }

    @Override
    public void seekTo(long time) {
        if (released) return;
        playerView.seekTo(time);
    }

    /**
     * The listener setters skip the released check, which lets release() pass null to them after
     * it has already set the flag.
     */
    @Override
    void setCompletionListener(EasyExoPlayerView.OnCompletionListener listener) {
        playerView.setOnCompletionListener(listener);
    }


    @Override
    void setErrorListener(EasyExoPlayerView.OnPlayerErrorListener listener) {
        playerView.setOnPlayerErrorListener(listener);
    }

    @Override
    void setStateChangeListener(EasyExoPlayerView.OnPlayerStateChangeListener listener) {
        playerView.setOnPlayerStateChangeListener(listener);
    }

    @Override
    public void setSpeed(float speed) {
        if (released) return;
        // setSpeed goes through the combined call with the pitch fixed at 1.0.
        playerView.setSpeedAndPitch(speed, 1.0f);
    }

    @Override
    public void setSpeedAndPitch(float speed, float pitch) {
        if (released) return;
        playerView.setSpeedAndPitch(speed, pitch);
    }

    @Override
    public void setVideoSource(String path, boolean canSeek) {
        if (released) return;
        playerView.setVideoSource(path, canSeek);
    }

    @Override
    public void setVolume(float volume) {
        if (released) return;
        playerView.setVolume(volume);
    }

    @Override
    public void restart() {
        if (released) return;
        playerView.restart();
    }

    @Override
    public void seekAndPlay(long time) {
        if (released) return;
        playerView.seekAndPlay(time);
    }

    @Override
    public void stop() {
        if (released) return;
        playerView.stop();
    }
}
