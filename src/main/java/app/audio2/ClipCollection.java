/*
 * Keeps clips in order as TrimClip wrappers built from InsertClips and derives timeline positions
 * and playable segments from them. getOffsetAt sums clip lengths up to a position, and
 * getAllSegments expands each clip into the InsertClips that play. Removing and swapping validate
 * indices and leave the collection unchanged when they refuse.
 */
package app.audio2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.clip.InsertClip;
import app.clip.TrimClip;

/**
 * 片段的线性存储和时间计算
 */
public class ClipCollection {
    private final ArrayList<TrimClip> clips = new ArrayList<>();

    public void addClip(InsertClip clip) {
        clips.add(new TrimClip(clip));
    }

    public int getClipCount() {
        return clips.size();
    }

    /**
     * Sums the lengths of the first clipCount clips, capped at the list size, and counts a length
     * of 0 as 1. For example, lengths 5, 0 and 3 with clipCount 3 give 9.
     */
    public int getOffsetAt(int clipCount) {
        int offset = 0;
        for (int i = 0, n = Math.min(clipCount, clips.size()); i < n; i++) {
            int length = clips.get(i).getLength();
            //length为0时按1计
            if (length == 0) {
                length = 1;
            }
            offset += length;
        }
        return offset;
    }

    public TrimClip getClip(int index) {
        if (index > -1 && index < clips.size()) {
            return clips.get(index);
        }
        return null;
    }

    /**
     * 获取所有音频单位片段集合
     */
    public List<InsertClip> getAllSegments() {
        List<InsertClip> list = new ArrayList<>();
        for (TrimClip trimClip : clips) {
            list.addAll(getSegmentsOf(trimClip));
        }
        return list;
    }

    /**
     * A clip without inserts becomes a single segment over its source, carrying the clip's trims
     * and duration at offset 0. Otherwise its insert list is returned as it stands.
     */
    public List<InsertClip> getSegmentsOf(TrimClip clip) {
        List<InsertClip> list = new ArrayList<>();
        ArrayList<InsertClip> inserts = clip.getInserts();
        if (inserts == null || inserts.isEmpty()) {
            InsertClip segment = new InsertClip(clip.getSource());
            segment.setTrimStart(clip.getTrimStart());
            segment.setTrimEnd(clip.getTrimEnd());
            segment.setOffset(0);
            segment.setDuration(clip.getDuration());
            list.add(segment);
        } else {
            list.addAll(inserts);
        }
        return list;
    }

    /**
     * Refuses to remove the last remaining clip, and returns false for an index out of range.
     */
    public boolean removeClip(int index) {
        if (index <= -1 || clips.size() <= 1) {
            return false;
        }
        return index < clips.size() && clips.remove(index) != null;
    }

    /**
     * Replaces the whole list, wrapping each InsertClip in a new TrimClip.
     */
    public void setClips(List<InsertClip> clips) {
        this.clips.clear();
        for (InsertClip clip : clips) {
            this.clips.add(new TrimClip(clip));
        }
    }

    public boolean swapClips(int fromPos, int toPos) {
        if (fromPos <0 || toPos <0 || fromPos>= getClipCount() || toPos>= getClipCount()){
            return false;
        }
        Collections.swap(clips, fromPos, toPos);
        return true;
    }
}
