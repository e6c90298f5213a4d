package com.solvavan.supersound;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.audio2.AudioLibrary;
import app.audio2.AudioProcessor;
import app.audio2.MediaManager;
import app.dialog.TimePickerDialog;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import java.util.Locale;

import v89.solvavan.supersound.R;

/**
 * Creates a silent audio clip (Tools grid entry 17): the length is picked on the time wheels, and
 * the clip is made by ffmpeg into the music folder and opened on the share screen.
 */
public class SilenceAudioCreateActivity extends BaseActivity {
    private static final long DEFAULT_DURATION_MS = 10_000L;
    private static final long MAX_DURATION_MS = 60 * 60_000L;

    private final TimePickerDialog timePicker = new TimePickerDialog();
    private long durationMs = DEFAULT_DURATION_MS;
    private TextView durationText;
    private View createButton;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence_create);
        durationText = findViewById(R.id.tv_duration);
        createButton = findViewById(R.id.btn_create);
        showDuration();
        timePicker.setListener(this::onTimeSet);
        durationText.setOnClickListener(this::onDurationClick);
        createButton.setOnClickListener(this::onCreateClick);
    }

    private void onDurationClick(View v) {
        // Zero can be picked; onCreateClick refuses it.
        timePicker.showWithRange(this, durationMs, 0, MAX_DURATION_MS).show();
    }

    private void onTimeSet(long duration, long max) {
        durationMs = duration;
        showDuration();
    }

    /** Shown as the wheels read it, e.g. 125300 ms gives "02:05.3". */
    private void showDuration() {
        durationText.setText(String.format(Locale.US, "%02d:%02d.%d",
                durationMs / 60_000L, durationMs % 60_000L / 1000, durationMs % 1000 / 100));
    }

    private void onCreateClick(View v) {
        if (durationMs <= 0) {
            MediaUtils.showToastRes(R.string.silence_length_zero);
            return;
        }
        createButton.setEnabled(false);
        progressDialog = showProcessing(progressDialog);
        // ffmpeg takes the length in seconds.
        float seconds = durationMs / 1000f;
        TaskExecutor.getInstance().execute(() -> createInBackground(seconds));
    }

    /** Runs on a TaskExecutor thread; the result is posted back to the UI thread. */
    private void createInBackground(float seconds) {
        String output = FileUtils.getUniqueMusicPathWithName("silence", ".mp3");
        String result = AudioProcessor.create(output, output).createSilence(seconds, output);
        runOnUiThread(() -> onCreated(result));
    }

    /** A clip made after the screen closed still goes into the library, but opens nothing. */
    private void onCreated(String path) {
        dismissDialog(progressDialog);
        boolean alive = !isFinishing() && !isDestroyed();
        if (TextUtils.isEmpty(path)) {
            if (alive) {
                createButton.setEnabled(true);
                MediaUtils.showToastRes(R.string.proces_fail_retry);
            }
            return;
        }
        AudioLibrary.getInstance().addFile(path);
        MediaManager.getInstance().addAudio(path);
        if (alive) {
            ShareActivity.start(this, path, "audio/*");
            finish();
        }
    }
}
