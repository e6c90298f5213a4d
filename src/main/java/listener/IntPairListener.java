package listener;

/**
 * Receives an item click as a pair: the item's position and the id of the tapped view.
 */
public interface IntPairListener {
     void onItemClick(int position, int viewId);

}
