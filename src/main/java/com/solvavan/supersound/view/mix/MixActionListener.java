/*
 * Callbacks for mix view interaction: scrolling, item drags with their bounds, and loop, snap and
 * enabled toggles.
 */
package com.solvavan.supersound.view.mix;

public interface MixActionListener {
    void onScrolled(int scroll);
    void onItemMoved(boolean finish, MixItem item, int[] bounds);
    void onLoopChanged(boolean loop);
    void onSnapChanged(boolean snap);
    void onEnabledChanged(boolean enable);
}
