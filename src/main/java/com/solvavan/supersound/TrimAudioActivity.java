/*
 * Opens a trim screen for one file; when the range dialog returns a start and a length, it hands
 * that span to processor.cut through runEdit, converting the dialog's milliseconds into the
 * seconds the processor takes.
 */
package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import v89.solvavan.supersound.R;

/** Trim (tool type 4): keeps the range chosen in TrimAudioDialog. */
public class TrimAudioActivity extends SingleEditActivity {

    public static void open(Activity activity, String path, String name, int from) {
        Intent intent = new Intent(activity, TrimAudioActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("name", name);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    int getTitleRes() {
        return R.string.clip_audio;
    }

    @Override
    void showTool() {
        showRangeDialog(this::trim);
    }

    private void trim(int start, int length) {
        // The range arrives in ms, so a start of 1500 and a length of 4000 reach cut as 1.5f and
        // 4.0f seconds.
        runEdit(getString(R.string.clip_audio), (processor, input, output) ->
                processor.cut(input, output, start / 1000f, length / 1000f));
    }
}
