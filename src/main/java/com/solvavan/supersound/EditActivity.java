package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.audio2.AudioProcessor;
import app.dialog.FadeDialog;
import app.dialog.VolumeDialog;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import java.io.File;

import v89.solvavan.supersound.R;

/**
 * Single-file audio editor (tool type 1): trim, volume, fade and channels from its menu, each an
 * undoable edit of the working copy. Opened with a video (type 15) it edits the video's sound,
 * and Save puts the sound back into the picture.
 */
public class EditActivity extends SingleEditActivity {

    /** Opens the editor on an audio file; originalPath is the file the user picked. */
    public static void open(Activity activity, String path, String originalPath, int from) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("original_path", originalPath);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /** Same as {@link #open}. */
    public static void start(Activity activity, String path, String originalPath, int from) {
        open(activity, path, originalPath, from);
    }

    /**
     * Opens the editor on a video: videoPath is the picture track, audioPath its sound, gapMs
     * the length of sound the video's audio track is short of.
     */
    public static void openWithVideo(Activity activity, String videoPath, String audioPath,
                                     int gapMs, int from) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("path", audioPath);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("gap", gapMs);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    boolean isAudio() {
        return getIntent().getStringExtra("video_path") == null;
    }

    @Override
    int getTitleRes() {
        return isAudio() ? R.string.edit : R.string.edit_video;
    }

    /** The edits are in the toolbar's menu. */
    @Override
    void showTool() {
        ((Toolbar) findViewById(R.id.toolbar)).showOverflowMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_audio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String label = String.valueOf(item.getTitle());
        if (id == R.id.action_trim) {
            showRangeDialog((start, length) -> runEdit(label, (processor, input, output) ->
                    processor.cut(input, output, start / 1000f, length / 1000f)));
        } else if (id == R.id.action_volume) {
            VolumeDialog dialog = new VolumeDialog(this);
            dialog.setListener(volume -> runEdit(label, (processor, input, output) ->
                    processor.adjustVolumeWithFade(input, output, volume, true, 0, 0)));
            showDialog(dialog.getDialog());
        } else if (id == R.id.action_fade) {
            new FadeDialog((fadeIn, fadeOut) -> runEdit(label, (processor, input, output) ->
                    processor.fadeInOut(input, output, fadeIn / 1000f, fadeOut / 1000f, 1f, 0, 0)))
                    .show(this, 0, 0);
        } else if (id == R.id.action_channels) {
            String[] channels = {getString(R.string.mono), getString(R.string.stereo)};
            showDialog(new AlertDialog.Builder(this)
                    .setTitle(R.string.channel)
                    .setItems(channels, (d, which) -> runEdit(channels[which], which == 0
                            ? (processor, input, output) -> processor.convertFormatWithChannels(input, output, 0, 1)
                            : (processor, input, output) -> processor.monoToStereo(input, output)))
                    .create());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** A video's edited sound goes back into its picture, and the video is the result. */
    @Override
    void shareResult(String path) {
        if (isAudio()) {
            super.shareResult(path);
            return;
        }
        String videoPath = getIntent().getStringExtra("video_path");
        String output = FileUtils.resolveUniqueFile(FileUtils.getMoviesDir(),
                FileUtils.getFileNameWithoutExt(videoPath) + ".mp4", true).getAbsolutePath();
        showProgress();
        TaskExecutor.getInstance().execute(() -> {
            String video = AudioProcessor.create(path, output).mergeAudioVideo(path, videoPath,
                    getIntent().getIntExtra("gap", 0), output);
            new File(path).delete();
            runOnUiThread(() -> {
                dismissProgress();
                if (video == null) {
                    MediaUtils.showToastRes(R.string.proces_fail_retry);
                } else {
                    super.shareResult(video);
                }
            });
        });
    }
}
