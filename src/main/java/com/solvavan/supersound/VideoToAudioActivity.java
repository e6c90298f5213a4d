/*
 * Extracts a chosen range of one video's sound into a new audio file in four steps. showTool opens
 * the range dialog. chooseFormat then asks for one of four formats and remembers that choice per
 * video. extract runs an AudioProcessor on a background task and reports back on the UI thread.
 * The extractor field and the cancelled flag are shared by that task and cancelConvert, so a stale
 * or cancelled run deletes its output instead of showing it.
 */
package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import app.audio2.AudioProcessor;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.SoundSettings;
import app.popup.FormatChooserDialog;
import app.popup.FormatOptions;

import java.io.File;

import v89.solvavan.supersound.R;

/**
 * Takes the sound out of one video (tool type 14): the range is chosen on the video's sound, the
 * format in a chooser, and the audio is extracted from the video into the music folder.
 */
public class VideoToAudioActivity extends SingleEditActivity {

    /**
     * The chooser preselects an index into this array; the value picked is prefixed with a dot, so
     * "flac" becomes ".flac".
     */
    private static final String[] FORMATS = {"mp3", "wav", "aac", "flac"};

    /**
     * The run started last; a finished task whose processor no longer matches this field deletes
     * its file and reports nothing.
     */
    private AudioProcessor extractor;
    private boolean cancelled;

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoToAudioActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    int getTitleRes() {
        return R.string.video_to_audio;
    }

    @Override
    void showTool() {
        showRangeDialog(this::chooseFormat);
    }

    private void chooseFormat(int start, int length) {
        String video = currentFile.getPath();
        SoundSettings settings = new SoundSettings();
        new FormatChooserDialog(this, new FormatOptions("SelectFormatDialog",
                getString(R.string.select_format), FORMATS, settings.getAudioFormatIndex(video)),
                result -> {
                    // Saved per video before extracting, so the next chooser for the same video
                    // preselects this format.
                    settings.setAudioFormatIndex(result.getSelectedIndex(), video);
                    extract(start, length, "." + result.getValue());
                }, null, R.string.save).show();
    }

    /** Extracts the range, in ms, straight from the video; the result goes to the share screen. */
    private void extract(int start, int length, String extension) {
        String video = currentFile.getPath();
        String output = FileUtils.getUniqueMusicPathWithName(currentFile.getName(), extension);
        // Kept in a local so the background task and the staleness check refer to this run even
        // after a new extraction replaces the field.
        AudioProcessor running = extractor = AudioProcessor.create(video, output);
        running.setListener(this::onProgress);
        cancelled = false;
        showProgress();
        TaskExecutor.getInstance().execute(() -> {
            // Runs off the UI thread with the range in seconds, e.g. 2000 ms and 10000 ms become
            // 2.0f and 10.0f; a null result counts as failure.
            String result = running.extractAudio(video, output, start / 1000f, length / 1000f, 0, 0);
            runOnUiThread(() -> {
                if (extractor != running) {
                    FileUtils.delete(new File(output));
                    return;
                }
                dismissProgress();
                // A cancelled run may still return a path, so its file is removed rather than
                // shared.
                if (cancelled) {
                    FileUtils.delete(new File(output));
                } else if (result != null) {
                    shareResult(result);
                } else {
                    MediaUtils.showToastRes(R.string.proces_fail_retry);
                }
            });
        });
    }

    @Override
    void cancelConvert() {
        super.cancelConvert();
        // Set before cancelling so the completion handler discards the output even if extractAudio
        // still returns a result.
        cancelled = true;
        if (extractor != null) {
            extractor.cancel();
        }
    }
}
