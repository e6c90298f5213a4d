/*
 * Builds a timeline from one base audio source into which other sources are inserted. segments
 * holds the full playback order, with base pieces and inserted clips alternating, and
 * visibleSegments holds only the inserted clips. A middle insert splits a base piece around the
 * new clip, while inserts near the start or end add a leading or trailing clip tracked by two
 * flags. leadingFlag publishes the leading flag. toSegmentIndex maps visible indices into
 * segments, and removals merge split pieces back together.
 */
package app.audio2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import convert.AudioSource;

import app.media.MediaUtils;

import app.clip.InsertClip;

import java.util.ArrayList;

/**
 * 专用于插入的片段线性存储及计算
 */
public class SegmentTimeline {
    /**
     * Holds inserted clips in timeline order. Base pieces are never added to this list.
     */
    private final ArrayList<InsertClip> visibleSegments;

    /**
     * The full playback order. It always starts with the base clip as its single element.
     */
    private final ArrayList<InsertClip> segments;
    /**
     * Publishes hasLeadingSegment for observers. Only head inserts and head removals change it.
     */
    private final MutableLiveData<Boolean> leadingFlag;
    private boolean hasLeadingSegment;
    private boolean hasTrailingSegment;

    /**
     * A stored duration of 0 is treated as unknown and measured from the file.
     */
    public SegmentTimeline(AudioSource audioSource) {
        InsertClip insertClip = new InsertClip(audioSource);
        if (insertClip.getDuration() == 0L) {
            insertClip.setDuration(MediaUtils.getAudioDuration(insertClip.getPath()));
        }
        segments = new ArrayList<>();
        segments.add(insertClip);

        visibleSegments = new ArrayList<>();
        leadingFlag = new MutableLiveData<>(hasLeadingSegment);
    }

    /**
     * @param offset 相对于ccSegment的，在segments中位置，左边为该段offset
     */
    private void splitSegment(int ccSegmentIndex, long offset, InsertClip audioSegment) {
        // The right piece starts offset later in the source and takes over the original trimEnd,
        // while the left piece keeps its start. For example, duration 10000 split at 4000 leaves a
        // left piece of duration 4000 and a right piece at offset 4000 with duration 6000.
        final InsertClip ccSegment = segments.get(ccSegmentIndex);
        InsertClip rhsSplittedCCSegment = new InsertClip(ccSegment.getSource());
        rhsSplittedCCSegment.setOffset(ccSegment.getOffset() + offset);
        rhsSplittedCCSegment.setDuration(ccSegment.getDuration() - offset);
        rhsSplittedCCSegment.setTrimEnd(ccSegment.getTrimEnd());

        ccSegment.setTrimEnd(0);
        ccSegment.setDuration(offset);

        segments.add(ccSegmentIndex + 1, audioSegment);
        segments.add(ccSegmentIndex + 2, rhsSplittedCCSegment);

        // Base pieces sit at even indices without a leading clip and at odd indices with one.
        // Halving the base index, plus one for the leading clip, counts the inserted clips before
        // it.
        int visibleInsertIndex;
        if (hasLeadingSegment) {
            visibleInsertIndex = ccSegmentIndex / 2 + 1;
        } else {
            visibleInsertIndex = ccSegmentIndex / 2;
        }
        visibleSegments.add(visibleInsertIndex, audioSegment);
    }

    /**
     * @param offset 相对于片段位置，左边为该段offset
     */
    private boolean isHeadInsert(int segIndex, int offset) {
        // A click less than 50 units into the first segment counts as the start of the timeline.
        return segIndex == 0
                && offset < 50;
    }

    private boolean isTailInsert(int segIndex, int offset) {
        return segIndex + 1 == segments.size()
                && offset + 50 > segments.get(segIndex).getDuration(); //点击点+阈值>片段总长可看做在最后即尾部
    }

    /**
     * 从segments删除，并扩展前一片段的边界，还原2片段之间的原有时长（原时长去掉被删除的片段）
     */
    private boolean removeSegment(int visibleIndex) {
        // segmentIndex points at the inserted clip. The base piece to its right is folded into the
        // one on its left by copying its trimEnd and adding its duration. For example, [B 4000, I,
        // B 6000] becomes [B 10000].
        int segmentIndex = toSegmentIndex(visibleIndex);
        boolean removed = false;
        if (segments.size() > 2) {
            InsertClip removedClip = segments.remove(segmentIndex + 1); //被删除片段的右兄弟
            if (removedClip != null) {
                InsertClip leftSegment = segments.get(segmentIndex - 1); //其左兄弟
                leftSegment.setTrimEnd(removedClip.getTrimEnd());
                leftSegment.setDuration(leftSegment.getDuration() + removedClip.getDuration());

                segments.remove(segmentIndex);
                removed = visibleSegments.remove(visibleIndex) != null;
            }
        }
        return removed;
    }

    public int getVisibleCount() {
        return visibleSegments.size();
    }

    public InsertClip getVisibleSegment(int index) {
        if (index > -1 && index < visibleSegments.size()) {
            return visibleSegments.get(index);
        }
        return null;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * With a leading clip the mapping is 0→0, 1→2, 2→4. Without one it is 0→1, 1→3, 2→5.
     */
    public int toSegmentIndex(int visibleIndex) {
        if (hasLeadingSegment) {
            if (visibleIndex == 0) {
                return 0;
            } else {
                return (visibleIndex - 1) * 2 + 2;
            }
        } else {
            return visibleIndex * 2 + 1;
        }
    }

    public InsertClip getSegment(int segIndex) {
        if (segIndex > -1 && segIndex < segments.size()) {
            return segments.get(segIndex);
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers alter the timeline itself.
     */
    public ArrayList<InsertClip> getSegments() {
        return segments;
    }

    public LiveData<Boolean> getLeadingFlag() {
        return leadingFlag;
    }

    /**
     * 检测一个插入点是否允许扩展时间线
     *
     * @param visibleIndexInsert 片段在segments中的下标
     * @param offsetInsert       插入点，相对于所属片段的偏移
     * @return true if insertion point is valid
     */
    public boolean canExpand(int visibleIndexInsert, int offsetInsert) {
        // Head and tail each accept one insert. In the middle, the index must point at a base
        // piece (even without a leading clip, odd with one) and the offset must be positive.
        if (isHeadInsert(visibleIndexInsert, offsetInsert)) {
            return !hasLeadingSegment;
        } else if (isTailInsert(visibleIndexInsert, offsetInsert)) {
            return !hasTrailingSegment;
        } else if (hasLeadingSegment) {
            return (visibleIndexInsert - 1) % 2 == 0 && offsetInsert > 0;
        } else {
            return visibleIndexInsert % 2 == 0 && offsetInsert > 0;
        }
    }

    /**
     * 往时间线上片段下标对应segments处 插入新的插入点插入点
     *
     * @param index           待插入位置的片段的下标
     * @param offset          根据insertPoint点击位置进行计算，可以为0
     */
    public void insertSegment(int index, int offset, AudioSource newAudioSource) {
        // index is an index into segments. A value out of range is ignored.
        if (index < 0 || index >= segments.size()) {
            return;
        }
        final InsertClip audioSegment = new InsertClip(newAudioSource);
        if (audioSegment.getDuration() == 0L) {
            audioSegment.setDuration(MediaUtils.getAudioDuration(audioSegment.getPath()));
        }
        // The head check runs first, so with a single base segment a click near 0 becomes a
        // leading clip rather than a trailing one.
        if (isHeadInsert(index, offset)) {
            segments.add(0, audioSegment);
            visibleSegments.add(0, audioSegment);
            hasLeadingSegment = true;
            leadingFlag.setValue(true);
        } else if (isTailInsert(index, offset)) {
            segments.add(audioSegment);
            visibleSegments.add(audioSegment);
            hasTrailingSegment = true;
        } else {
            splitSegment(index, offset, audioSegment);
        }
    }

    public boolean removeVisible(int visibleIndex) {
        if (visibleIndex < 0 || visibleIndex >= visibleSegments.size()) {
            return false;
        }
        // Removing the leading clip also resets the first base piece's trimStart, which
        // adjustSegment may have set.
        if (hasLeadingSegment &&
                visibleIndex == 0) {
            segments.remove(0);
            visibleSegments.remove(0);
            segments.get(0).setTrimStart(0);

            hasLeadingSegment = false;
            leadingFlag.setValue(false);
            return true;
        }

        // Removing the trailing clip likewise resets the trimEnd that adjustSegment may have given
        // the last base piece.
        if (hasTrailingSegment &&
                visibleIndex + 1 == visibleSegments.size()) {
            visibleSegments.remove(visibleIndex);
            segments.remove(segments.size() - 1);
            segments.get(segments.size() - 1).setTrimEnd(0);

            hasTrailingSegment = false;
            return true;
        }

        return removeSegment(visibleIndex);
    }

    /**
     * 头尾手柄调整边界
     *
     * @return 手柄所在的segments下标，-1，手柄超出范围，调整不执行
     */
    public int adjustSegment(int visibleIndex, long leftTrim, long rightTrim) {
        // Each trim is shared with the neighbour: half, rounded down, goes to the neighbour and
        // the rest stays on this clip. For example, leftTrim 101 gives the left neighbour trimEnd
        // 50 and this clip trimStart 51. Without a neighbour, the whole amount stays on this clip.
        if (visibleIndex <= -1 || leftTrim <0 || rightTrim<0) {
            return -1;
        }
        int segIndex = toSegmentIndex(visibleIndex);
        InsertClip leftNeighborSegment = getSegment(segIndex - 1);
        if (leftNeighborSegment != null) {
            leftNeighborSegment.setTrimEnd(leftTrim / 2);
            leftTrim -= leftTrim / 2;
        }
        InsertClip rightNeighborSegment = getSegment(segIndex + 1);
        if (rightNeighborSegment != null) {
            rightNeighborSegment.setTrimStart(rightTrim / 2);
            rightTrim -= rightTrim / 2;
        }
        InsertClip segment = getSegment(segIndex);
        segment.setTrimStart(leftTrim);
        segment.setTrimEnd(rightTrim);

        return segIndex;
    }
}
