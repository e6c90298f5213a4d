package listener;

/**
 * Receives a new width and height as a pair.
 */
public interface IntPairListener {
     void onDimensionsChanged(int width, int height);

}
