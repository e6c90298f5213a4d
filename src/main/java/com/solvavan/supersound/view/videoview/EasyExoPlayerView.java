package com.solvavan.supersound.view.videoview;

/**
 * The ExoPlayer video view's callback interfaces, shared by every VideoPlayer backend. The view
 * itself needs ExoPlayer, which this build does not have, so only these interfaces are here.
 */
public class EasyExoPlayerView {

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
}
