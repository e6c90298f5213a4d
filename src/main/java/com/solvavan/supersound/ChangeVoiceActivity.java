package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import v89.solvavan.supersound.R;

/** Change voice (tool type 5): one of a few fixed voice effects, each a pitch and a tempo factor. */
public class ChangeVoiceActivity extends SingleEditActivity {
    private static final int[] LABELS = {R.string.voice_chipmunk, R.string.voice_child,
            R.string.voice_deep, R.string.voice_fast, R.string.voice_slow};
    private static final float[] PITCHES = {1.8f, 1.4f, 0.7f, 1f, 1f};
    private static final float[] TEMPOS = {1f, 1f, 1f, 1.5f, 0.7f};

    private int effect;

    public static void open(Activity activity, String path, int from) {
        Intent intent = new Intent(activity, ChangeVoiceActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    int getTitleRes() {
        return R.string.change_voice;
    }

    @Override
    void showTool() {
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        showDialog(new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(R.string.change_voice)
                .setSingleChoiceItems(labels, effect, (d, which) -> effect = which)
                .setPositiveButton(R.string.sure, (d, w) -> apply(effect))
                .setNegativeButton(R.string.cancel, null)
                .create());
    }

    private void apply(int chosen) {
        runEdit(getString(LABELS[chosen]), (processor, input, output) ->
                ToneActivity.changeTone(processor, input, output, PITCHES[chosen], TEMPOS[chosen]));
    }
}
