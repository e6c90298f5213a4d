/*
 * Keeps one timeline row's items ordered by their left pixel edge and answers placement questions
 * about the gaps between them. Without priority, addItem inserts at any position. With priority,
 * it snaps past an overlapped item and uses freeSpaceAt to refuse a gap that is too narrow.
 * boundsFor gives the drag limits between neighbours. contentWidth is set to the last item's right
 * edge past leftInset on every add and remove.
 */
package com.solvavan.supersound.view.mix;

import java.util.ArrayList;
import java.util.List;

public class MixTrack {
    private final int color;
    private final ArrayList<MixItem> items = new ArrayList<>();
    int rowIndex, leftInset;// 相对布局top绝对偏移
    int reserved;
    private int contentWidth;

    MixTrack(int color) {
        this.color = color;
    }

    void clearSelection() {
        for (MixItem item : items) {
            if (item.isSelected())
                item.setSelected(false);
        }
    }

    /**
     * Returns the gap width from pxFromLeft to the next item, Integer.MAX_VALUE after the last
     * item, and 0 inside an item or before leftInset. With items at 100–200 and 300–400 and
     * leftInset 0, it returns 50 at 250 and 0 at 150.
     */
    int freeSpaceAt(int pxFromLeft) {
        if (items.isEmpty())
            return pxFromLeft >= leftInset ? Integer.MAX_VALUE : 0;
        int lastRight = leftInset;
        for (MixItem i : items) {
            if (pxFromLeft >= lastRight && pxFromLeft < i.left) {
                return i.left - pxFromLeft;
            }
            lastRight = i.left + i.width;
        }
        return pxFromLeft >= lastRight ? Integer.MAX_VALUE : 0;
    }

    /**
     * The item must be in this track; returns the previous item's right edge (or leftInset) and
     * the next item's left (or Integer.MAX_VALUE).
     */
    int[] boundsFor(MixItem item) {
        int[] b = new int[2];
        int idx = items.indexOf(item);
        if (idx == 0)
            b[0] = leftInset;
        else {
            MixItem prev = items.get(idx - 1);
            b[0] = prev.left + prev.width;
        }
        if (idx == items.size() - 1) {
            b[1] = Integer.MAX_VALUE;
        } else {
            b[1] = items.get(idx + 1).left;
        }
        return b;
    }

    public int getColor() {
        return color;
    }

    public List<MixItem> getItems() {
        return items;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    boolean isEmpty() {
        return items.isEmpty();
    }

    boolean addItem(MixItem newMixItem, boolean prioritized) {
        int insertIfPut = items.size();
        if (prioritized) {
            for (MixItem item : items) {
                // Only the first overlapped item is skipped past; the freeSpaceAt check below
                // rejects the placement if the new spot also collides.
                if (item.coversPosition(newMixItem.left)) {
                    newMixItem.setLeft(item.left + item.width);
                    break;
                }
            }
            int space = freeSpaceAt(newMixItem.left);
            if (space < newMixItem.width) return false;
        }

        for (int i = 0; i < items.size(); i++) {
            if (newMixItem.left < items.get(i).left) {
                insertIfPut = i;
                break;
            }
        }
        // Without priority no overlap check runs; EditStep.apply re-adds items this way to restore
        // old positions.
        items.add(insertIfPut, newMixItem);

        MixItem lastItem = items.get(items.size() - 1);
        contentWidth = lastItem.left + lastItem.width - leftInset;

        newMixItem.setTrack(this);
        // The item's top margin becomes this row's rowIndex value.
        newMixItem.top = rowIndex;
        if (newMixItem.waveView != null)
            newMixItem.waveView.setActionColor(color);

        return true;
    }

    boolean removeItem(MixItem item) {
        boolean ret = false;
        ret = items.remove(item);
        updateWidth();
        return ret;
    }

    public void updateWidth() {
        if (items.isEmpty()) {
            contentWidth = 0;
        } else {
            MixItem lastItem = items.get(items.size() - 1);
            contentWidth = lastItem.left + lastItem.width - leftInset;
        }
    }
}
