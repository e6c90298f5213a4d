package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import app.dialog.VolumeAndFadeDialog;

import v89.solvavan.supersound.R;

/**
 * Volume (tool type 6 with one file): the volume and the fades chosen in VolumeAndFadeDialog,
 * applied in one edit.
 */
public class VolumeActivity extends SingleEditActivity {

    private VolumeAndFadeDialog dialog;

    public static void open(Activity activity, String path, int from) {
        Intent intent = new Intent(activity, VolumeActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    int getTitleRes() {
        return R.string.set_volume;
    }

    @Override
    void showTool() {
        if (dialog == null) {
            dialog = new VolumeAndFadeDialog(this::applyVolume, 1f, 0, 0);
        }
        dialog.show(this);
    }

    /** The dialog gives the fades in milliseconds; the processor takes seconds. */
    private void applyVolume(float volume, long fadeIn, long fadeOut) {
        runEdit(getString(R.string.set_volume), (processor, input, output) ->
                processor.fadeInOut(input, output, fadeIn / 1000f, fadeOut / 1000f, volume, 0, 0));
    }
}
