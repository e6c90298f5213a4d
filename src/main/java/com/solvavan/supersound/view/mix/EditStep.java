/*
 * Records single timeline edits as undo entries and reverts them. Each static factory stores one
 * kind of edit as a numeric type, together with the values needed to put the affected MixItem
 * back. The factories reuse the same few int fields, and what each field means depends on the
 * kind. apply() switches on that type to restore item fields, track membership and views inside
 * the MixGroupView. getTextRes exposes the string resource that labels the step.
 */
package com.solvavan.supersound.view.mix;

import java.util.ArrayList;

import v89.solvavan.supersound.R;

public class EditStep {

    /**
     * Edit kind: 1 move, 2 add, 3 delete, 4 split, 5 clip, 6 volume; apply() decodes the same
     * numbers.
     */
    private int type;
    private int textRes;

    /**
     * The item the step restores; apply() does nothing when it is null.
     */
    private MixItem mixItem;
    private MixItem secondItem;
    /**
     * Index into the track list that move and delete steps re-add the item to.
     */
    private int targetIndex;
    /**
     * Reused per kind: a move stores the prior index in startPos, and a clip step stores the old
     * index in startPos and the old startMs in endPos.
     */
    private int startPos, endPos;
    private int position;
    private float[] volumes;

    private EditStep() {}

    // 记录移动了轨道
    static EditStep newMoveStep(MixItem item, int preIndex, int oldTrackIndex) {
        EditStep step = new EditStep();
        step.type = 1;
        step.textRes = R.string.touch_move;
        step.mixItem = item;
        step.startPos = preIndex;
        step.targetIndex = oldTrackIndex;
        return step;
    }

    static EditStep newAddStep(MixItem item) {
        EditStep step = new EditStep();
        step.type = 2;
        step.textRes = R.string.add_audio;
        step.mixItem = item;
        return step;
    }

    static EditStep newDeleteStep(MixItem item, int preIndex) {
        EditStep step = new EditStep();
        step.type = 3;
        step.textRes = R.string.delet;
        step.mixItem = item;
        step.targetIndex = preIndex;
        return step;
    }

    static EditStep newSplitStep(MixItem leftItem, MixItem rightItem, int splitPos) {
        EditStep step = new EditStep();
        step.type = 4;
        step.textRes = R.string.split;
        step.mixItem = leftItem;
        step.secondItem = rightItem;
        step.position = splitPos;
        return step;
    }

    public int getTextRes() {
        return textRes;
    }

    static EditStep newClipStep(MixItem item, int oldIndex, int oldStartMs, int oldEndMs) {
        EditStep step = new EditStep();
        step.type = 5;
        step.textRes = R.string.clip_audio;
        step.mixItem = item;
        step.startPos = oldIndex;
        // Example of the field reuse: undoing a clip whose old range was 1000 to 4000 ms restores
        // startMs from endPos = 1000 and endMs from position = 4000.
        step.endPos = oldStartMs;
        step.position = oldEndMs;
        return step;
    }

    static EditStep newVolumeStep(MixItem item) {
        EditStep step = new EditStep();
        step.type = 6;
        step.textRes = R.string.set_volume;
        step.mixItem = item;
        // The snapshot is taken here, so this factory must run before the new volume or fades are
        // written to the item; apply() copies the three values back.
        step.volumes = new float[]{item.volume, item.fadeInSec, item.fadeOutSec};
        return step;
    }

    /**
     * Reverts the step on the live tracks and views; targetIndex must still be a valid index into
     * tracks.
     */
    static void apply(ArrayList<MixTrack> tracks, EditStep step, MixGroupView groupView) {
        MixItem mixItem = step.mixItem;
        if (mixItem == null)
            return;

        switch (step.type) {
            case 1: // 大部分直接轨道加进去就行了
                // The item is taken off the track it moved to first, then re-added without
                // priority so it lands at its old index even if that spot now overlaps another
                // item.
                mixItem.removeFromTrack();
                mixItem.setIndex(step.startPos);
                mixItem.updateLayout();

                MixTrack mixTrack = tracks.get(step.targetIndex);
                mixTrack.addItem(mixItem, false);

                // 重新布局
                mixItem.applyLayout();
                groupView.requestLayout(); // 刷一遍其他新位置
                break;
            case 2: // 添加
                // Undoing an add drops the item from its track and its wave view from the group.
                mixItem.removeFromTrack();
                groupView.removeView(mixItem.waveView);
                break;
            case 3: // 恢复
                mixItem.updateLayout();
                MixTrack mixTrack2 = tracks.get(step.targetIndex);
                mixTrack2.addItem(mixItem, false);
                groupView.restoreItemView(mixItem);
                break;
            case 4: // 还原分割
                // The left half gets back the end recorded at split time, and setTrimStart with
                // the unchanged trimStart pushes the new geometry into its wave view.
                mixItem.endMs = step.position;
                mixItem.setTrimStart(mixItem.trimStart);
                mixItem.updateLayout();
                mixItem.applyLayout();
                if (step.secondItem != null) {
                    // The right half carries the original fade-out, so it is handed back to the
                    // left half before the right half is removed.
                    mixItem.fadeOutSec = step.secondItem.fadeOutSec;
                    step.secondItem.removeFromTrack();
                    groupView.removeView(step.secondItem.waveView);
                }
                break;
            case 5: // 还原剪切
                mixItem.setIndex(step.startPos);
                mixItem.startMs = step.endPos;
                mixItem.endMs = step.position;
                mixItem.updateLayout();
                mixItem.applyLayout();
                groupView.requestLayout(); // 刷一遍其他新位置
                break;
            case 6:
                mixItem.volume = step.volumes[0];
                mixItem.fadeInSec = step.volumes[1];
                mixItem.fadeOutSec = step.volumes[2];
                break;
            default:
                throw new IllegalThreadStateException("un know editStep.type");
        }
    }

}
