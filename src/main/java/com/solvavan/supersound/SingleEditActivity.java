package com.solvavan.supersound;

import android.widget.Button;

import app.audio2.AudioProcessor;
import app.dialog.TrimAudioDialog;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.WaveCache;

import com.solvavan.supersound.view.BaseWaveView;

import v89.solvavan.supersound.R;

/**
 * The single-file editors' screen on BaseEditActivity: the working copy's waveform, a button that
 * opens the screen's tool, and edits that run off the UI thread into the undo history.
 */
abstract class SingleEditActivity extends BaseEditActivity {

    /** One edit: writes output from input; the output, or null when it failed. */
    interface Edit {
        String apply(AudioProcessor processor, String input, String output);
    }

    private BaseWaveView waveView;
    private AudioProcessor processor;
    private boolean cancelled;

    /** Opens the screen's tool: its dialog or panel. */
    abstract void showTool();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    boolean isAudio() {
        return true;
    }

    @Override
    int[] getProblemIds() {
        return null;
    }

    @Override
    protected void init() {
        super.init();
        waveView = findViewById(R.id.wave_view);
        showWave(getCurrentPath());
        Button apply = findViewById(R.id.btn_apply);
        apply.setText(getTitleRes());
        apply.setOnClickListener(v -> showTool());
        showTool();
    }

    /** TrimAudioDialog over the whole current state, in steps of 100 ms. */
    void showRangeDialog(TrimAudioDialog.TrimListener listener) {
        String path = getCurrentPath();
        int duration = (int) MediaUtils.getAudioDuration(path);
        showDialog(new TrimAudioDialog(WaveCache.getInstance())
                .setListener(listener)
                .createDialog(this, path, duration, duration, 0, duration, 100));
    }

    void showWave(String path) {
        WaveCache.getInstance().loadWave(waveView, path, true);
    }

    /** Runs the edit on the current state; its output becomes the new state, a failure keeps it. */
    void runEdit(String label, Edit edit) {
        String input = getCurrentPath();
        String output = FileUtils.createTempPath(".wav");
        AudioProcessor running = processor = AudioProcessor.create(input, output);
        running.setListener(this::onProgress);
        cancelled = false;
        showProgress();
        TaskExecutor.getInstance().execute(() -> {
            String result = edit.apply(running, input, output);
            runOnUiThread(() -> {
                if (processor != running) {
                    return;
                }
                dismissProgress();
                if (result != null && !cancelled) {
                    pushHistory(label, result);
                    showWave(result);
                } else if (!cancelled) {
                    MediaUtils.showToastRes(R.string.proces_fail_retry);
                }
            });
        });
    }

    @Override
    void cancelConvert() {
        cancelled = true;
        if (processor != null) {
            processor.cancel();
        }
    }

    @Override
    void onUndoRestore(String path) {
        showWave(path);
    }
}
