package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.audio2.AudioLibrary;
import app.audio2.MediaManager;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import java.io.File;

import v89.solvavan.supersound.R;

/**
 * Text to speech: the device's speech engine speaks the typed text into a wav file, which is
 * saved into the music folder and opened on the share screen. The create button waits for the
 * engine to be ready.
 */
public class TTSActivity extends BaseActivity {
    private static final String UTTERANCE_ID = "tts";

    private TextToSpeech tts;
    private EditText textInput;
    private Button createButton;
    private AlertDialog progressDialog;
    /** The engine's output of the current request; null while nothing is being spoken. */
    private volatile String tempPath;

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, TTSActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts);
        textInput = findViewById(R.id.et_text);
        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(v -> onCreateClick());
        tts = new TextToSpeech(this, this::onInit);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                onSynthesized(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> onSaved(null));
            }
        });
    }

    private void onInit(int status) {
        if (isDestroyed()) {
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            createButton.setEnabled(true);
        } else {
            MediaUtils.showToastRes(R.string.tts_unavailable);
        }
    }

    private void onCreateClick() {
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            MediaUtils.showToastRes(R.string.tts_text_empty);
            return;
        }
        createButton.setEnabled(false);
        progressDialog = showProcessing(progressDialog);
        tempPath = FileUtils.createTempPath(".wav");
        // The engine reports through the progress listener; an immediate error means it took
        // nothing.
        if (tts.synthesizeToFile(text, new Bundle(), new File(tempPath), UTTERANCE_ID) != TextToSpeech.SUCCESS) {
            onSaved(null);
        }
    }

    /** Called on the engine's thread once the wav file is complete. */
    private void onSynthesized(String utteranceId) {
        String source = tempPath;
        if (!UTTERANCE_ID.equals(utteranceId) || source == null) {
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            String output = FileUtils.getUniqueMusicPathWithName(UTTERANCE_ID, ".wav");
            // The engine's file is moved; a failed copy leaves no result.
            boolean saved = new File(source).length() > 0
                    && FileUtils.copyMediaFile(source, output, true, true, false);
            runOnUiThread(() -> onSaved(saved ? output : null));
        });
    }

    /** A file saved after the screen closed still goes into the library, but opens nothing. */
    private void onSaved(String path) {
        if (path == null && tempPath != null) {
            FileUtils.delete(new File(tempPath));
        }
        tempPath = null;
        dismissDialog(progressDialog);
        boolean alive = !isFinishing() && !isDestroyed();
        if (path == null) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.stop();
        tts.shutdown();
    }
}
