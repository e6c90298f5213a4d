package app.highlight;

/**
 * Told when a HighlightOverlay appears and when it has gone.
 */
public interface HighlightListener {
    void onStarted();

    void onEnded();
}
