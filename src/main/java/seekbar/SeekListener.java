package seekbar;

/**
 * Told where the user moved a seek position (AudioProgressView's ruler).
 */
public interface SeekListener {

    /**
     * @param positionMs the position sought, in ms
     * @param durationMs the whole length, in ms
     * @param dragging   true while the finger still moves, false when it is lifted
     */
    void onSeek(long positionMs, long durationMs, boolean dragging);
}
