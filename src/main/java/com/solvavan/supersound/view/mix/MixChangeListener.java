/*
 * Notifies listeners when one mix item or the whole track list changes.
 */
package com.solvavan.supersound.view.mix;

import java.util.ArrayList;

public interface MixChangeListener {
    void onItemChanged(MixItem item);
    void onTracksChanged(ArrayList<MixTrack> tracks);
}
