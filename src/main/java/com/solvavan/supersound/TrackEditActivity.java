/*
 * Arranges several audio files on tracks, previews them and renders them into a single file.
 * MixGroupView holds the arrangement and reports edits through the MixChangeListener callbacks,
 * which pause the MixPlayer and refresh the options menu. The trim and volume dialogs write their
 * results back through the group view for the selected item. Saving turns the group into MixClips
 * with toClips, which are either stored as a draft or handed to mix on a TaskExecutor thread. mix
 * lays every clip over a silent base as long as the arrangement, and onSaved finishes on the UI
 * thread.
 */
package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.audio2.AudioLibrary;
import app.audio2.AudioProcessor;
import app.audio2.MediaManager;
import app.dialog.TrimAudioDialog;
import app.dialog.VolumeAndFadeDialog;
import app.download.TaskExecutor;
import app.draft.DraftItem;
import app.draft.DraftManager;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.WaveCache;

import com.solvavan.supersound.view.mix.MixChangeListener;
import com.solvavan.supersound.view.mix.MixClip;
import com.solvavan.supersound.view.mix.MixGroupView;
import com.solvavan.supersound.view.mix.MixItem;
import com.solvavan.supersound.view.mix.MixPlayer;
import com.solvavan.supersound.view.mix.MixTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

/**
 * Multi-track editor (tool type 17, and the Tools grid's entry 18): audio files on tracks of a
 * MixGroupView, moved, trimmed and set louder or softer there, previewed through MixPlayer.
 * Save mixes all tracks into one file in the music folder; Save as draft stores the tracks as a
 * type-17 draft, which DraftManager reopens here with the extra "id".
 */
public class TrackEditActivity extends BaseActivity implements MixChangeListener {

    /**
     * Request code for the audio picker, matched in onActivityResult.
     */
    private static final int REQUEST_ADD = 1;
    private static final int DRAFT_TYPE = 17;

    private MixGroupView groupView;
    private MixPlayer player;
    private Button playButton;
    private DraftItem draft;
    private AlertDialog progressDialog;
    private TextView progressText;
    /**
     * Processor of the save in progress, kept so the progress dialog's cancel button can reach it.
     */
    private AudioProcessor processor;

    /** Opens the editor with a first track; a null path opens it empty. */
    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, TrackEditActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    /** Same as {@link #open}. */
    public static void start(Activity activity, String path) {
        open(activity, path);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.track_edit_title);
        toolbar.setNavigationOnClickListener(v -> finish());

        groupView = findViewById(R.id.mix_group);
        groupView.setChangeListener(this);
        player = new MixPlayer();
        playButton = findViewById(R.id.btn_play);
        groupView.bindPlayer(player, this::showPlayState);
        findViewById(R.id.btn_add).setOnClickListener(v -> pickAudio());
        playButton.setOnClickListener(v -> togglePlay());
        findViewById(R.id.btn_trim).setOnClickListener(v -> trimSelected());
        findViewById(R.id.btn_volume).setOnClickListener(v -> changeVolume());

        // A draft's tracks load only when its modified time is not -1; a valid "path" extra is
        // then added as a further track, so both can apply at once.
        draft = DraftManager.Companion.getInstance(getApplicationContext())
                .getDraftFromIntent(getIntent(), DRAFT_TYPE);
        if (draft.getModifiedTime() != -1L) {
            groupView.load(draft.getEditData());
        }
        String path = getIntent().getStringExtra("path");
        if (path != null && new File(path).exists()) {
            addTrack(path, MediaUtils.getAudioDuration(path));
        }
    }

    private void pickAudio() {
        // Type 9 hands the picked file back as "path" and "duration".
        Intent intent = new Intent(this, SelectAudioV2Activity.class);
        intent.putExtra(SelectAudioV2Activity.EXTRA_TYPE, 9);
        startActivityForResult(intent, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless the picker returned OK with data; a missing or zero duration is measured
        // from the file instead.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            long duration = data.getLongExtra("duration", 0L);
            if (path != null) {
                addTrack(path, duration > 0 ? duration : MediaUtils.getAudioDuration(path));
            }
        }
    }

    private void addTrack(String path, long duration) {
        // A duration of 0 or less means the file could not be measured, so no track is added.
        if (duration <= 0) {
            MediaUtils.showToastRes(R.string.proces_fail_retry);
            return;
        }
        groupView.addTrack(path, (int) duration);
    }

    private void togglePlay() {
        // Each new preview first has the group view prepare the player from the current
        // arrangement; with nothing on the tracks the press does nothing.
        if (player.isPaused()) {
            if (groupView.getDuration() == 0) return;
            groupView.preparePlayer(player);
            player.start();
        } else {
            player.pause();
        }
    }

    private void showPlayState() {
        playButton.setText(player.isPaused() ? R.string.track_play : R.string.track_pause);
    }

    private MixItem selectedItem() {
        // Shows a hint when nothing is selected; callers then stop on null.
        MixItem item = groupView.getSelectedItem();
        if (item == null) {
            MediaUtils.showToastRes(R.string.track_pick_clip);
        }
        return item;
    }

    private void trimSelected() {
        MixItem item = selectedItem();
        if (item == null) return;
        // The item's layer is its file's length.
        int fileMs = item.getLayer();
        // The dialog's start and length go back through groupView.trim rather than onto the item
        // directly.
        showDialog(new TrimAudioDialog(WaveCache.getInstance())
                .setListener((start, length) -> groupView.trim(item, start, length))
                .createDialog(this, item.getPath(), fileMs, fileMs, item.getStartMs(), item.getEndMs(), 100));
    }

    private void changeVolume() {
        MixItem item = selectedItem();
        if (item == null) return;
        // Fades are shown in ms but stored in seconds: a 1.5 s fade opens the dialog at 1500, and
        // 1500 coming back is set as 1.5.
        new VolumeAndFadeDialog((volume, fadeIn, fadeOut) ->
                groupView.setVolume(item, volume, fadeIn / 1000f, fadeOut / 1000f),
                item.getVolume(), (int) (item.getFadeInSec() * 1000), (int) (item.getFadeOutSec() * 1000))
                .show(this);
    }

    @Override
    public void onItemChanged(MixItem item) {
        // Any edit stops the preview and makes onPrepareOptionsMenu check undo, save and draft
        // again.
        player.pause();
        invalidateOptionsMenu();
    }

    @Override
    public void onTracksChanged(ArrayList<MixTrack> tracks) {
        player.pause();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.track_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save and draft need something on the tracks; undo follows canUndo alone.
        boolean hasItems = groupView.getDuration() > 0;
        menu.findItem(R.id.action_undo).setEnabled(groupView.canUndo());
        menu.findItem(R.id.action_save).setEnabled(hasItems);
        menu.findItem(R.id.action_draft).setEnabled(hasItems);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_undo) {
            // A label of 0 means there is nothing to undo, so no confirmation is shown.
            int label = groupView.getUndoTextRes();
            if (label != 0) {
                new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                        .setMessage(String.format(getString(R.string.undo_text), getString(label)))
                        .setPositiveButton(R.string.sure, (d, w) -> groupView.undo())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        } else if (id == R.id.action_save) {
            save(groupView.toClips());
        } else if (id == R.id.action_draft) {
            // The returned draft replaces the field, so a later draft save goes to that item; the
            // editor stays open.
            draft = DraftManager.Companion.getInstance(getApplicationContext())
                    .saveDraft(draft, groupView.toClips());
            MediaUtils.showToastRes(R.string.draft_saved);
        }
        return true;
    }

    private void save(List<MixClip> clips) {
        // An empty arrangement gives no clips, so nothing is rendered.
        if (clips.isEmpty()) return;
        player.pause();
        String first = clips.get(0).getPath();
        // The output is an mp3 in the music folder, named after the first clip's file.
        String output = FileUtils.getUniqueMusicPathWithName(FileUtils.getFileNameWithoutExt(first), ".mp3");
        // The background task uses the local copy; the field only serves the cancel button.
        AudioProcessor running = processor = AudioProcessor.create(first, output);
        running.setListener(this::onProgress);
        showProgress();
        TaskExecutor.getInstance().execute(() -> {
            String result = mix(running, clips, output);
            runOnUiThread(() -> onSaved(result));
        });
    }

    /**
     * Runs on a TaskExecutor thread. A silence as long as the mix is the base, so every clip,
     * trimmed first if it keeps only part of its file, goes in at its own delay.
     */
    private static String mix(AudioProcessor processor, List<MixClip> clips, String output) {
        int total = 0;
        for (MixClip clip : clips) {
            // The mix is as long as the latest clip end: a clip at 0 keeping 5000 ms and one at
            // 4000 keeping 3000 ms give a total of 7000, so the silence is 7.0 s.
            total = Math.max(total, clip.getMixStart() + clip.getInPoint());
        }
        String silence = processor.createSilence(total / 1000f, FileUtils.createTempPath(".wav"));
        if (silence == null) return null;
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Float> volumes = new ArrayList<>();
        ArrayList<Float> fadeIns = new ArrayList<>();
        ArrayList<Float> fadeOuts = new ArrayList<>();
        ArrayList<Integer> delays = new ArrayList<>();
        for (MixClip clip : clips) {
            String path = clip.getPath();
            // A clip is cut to a temp wav only when it starts past its file's beginning or keeps
            // less than the whole file: trim start 1000 with in point 2000 is cut from 1.0 s for
            // 2.0 s.
            if (clip.getTrimStart() > 0 || clip.getInPoint() < clip.getDurationMs()) {
                path = processor.cut(path, FileUtils.createTempPath(".wav"),
                        clip.getTrimStart() / 1000f, clip.getInPoint() / 1000f);
                // Any failed step ends the mix with null, which onSaved reports as a failure.
                if (path == null) return null;
            }
            paths.add(path);
            volumes.add(clip.getVolume());
            fadeIns.add(clip.getFadeIn());
            fadeOuts.add(clip.getFadeOut());
            // The five lists stay index-aligned, one entry per clip in toClips order.
            delays.add(clip.getMixStart());
        }
        return processor.mixTracks(silence, 1f, 0f, 0f, paths, volumes, fadeIns, fadeOuts, delays,
                output, 0, 0);
    }

    private void onSaved(String path) {
        dismissDialog(progressDialog);
        if (path == null) {
            MediaUtils.showToastRes(R.string.proces_fail_retry);
            return;
        }
        AudioLibrary.getInstance().addFile(path);
        MediaManager.getInstance().addAudio(path);
        ShareActivity.start(this, path, "audio/*");
        setResult(RESULT_OK);
        finish();
    }

    private void onProgress(int percent) {
        // 100 is never written, so the text keeps the last lower percent until the dialog closes.
        if (percent < 100) progressText.setText(percent + "%");
    }

    private void showProgress() {
        // The dialog is built once; later saves reuse it and only clear the percent text.
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            progressText = view.findViewById(R.id.tv_progress);
            progressDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, (d, w) -> processor.cancel())
                    .setCancelable(false)
                    .create();
        }
        progressText.setText("");
        progressDialog.setMessage(getString(R.string.processing));
        showDialog(progressDialog);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
