/*
 * Cuts one audio file into consecutive parts at millisecond points the user chooses. The sorted
 * points list is the only editing state. partStart and partEnd turn part i into its range, with
 * part 0 starting at 0 and the last part ending at duration, and showParts, saveDraft and save
 * each loop over points.size() + 1 parts. Saving takes a snapshot of the ranges on the UI thread
 * and cuts them on a TaskExecutor thread through cutParts. It then returns to onSaved on the UI
 * thread, which registers the new files and opens the share screen.
 */
package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio2.AudioLibrary;
import app.audio2.AudioProcessor;
import app.audio2.MediaManager;
import app.dialog.TimePickerDialog;
import app.download.TaskExecutor;
import app.draft.DraftItem;
import app.draft.DraftManager;
import app.media.FileUtils;
import app.media.MediaUtils;

import com.solvavan.supersound.view.mix.MixClip;

import v89.solvavan.supersound.R;

/**
 * Split editor for one audio file (tool type 18): the file is cut at the chosen points and every
 * part is saved to the music folder. The points can be kept as a type-18 draft, one MixClip per
 * part (start and trim start: where the part starts; duration: the file's; in point: the part's
 * length; out point: where it ends); DraftManager reopens the draft here with the extra "id".
 */
public class SplitActivity extends BaseActivity {

    /**
     * Draft type this screen asks DraftManager for when it reads the draft from the intent.
     */
    static final int DRAFT_TYPE = 18;

    /**
     * The file being split; the intent's "path" extra unless a draft clip supplies one.
     */
    private String path;
    /**
     * File length in ms; onCreate finishes the screen when it is not positive, so every later
     * method works with a duration above 0.
     */
    private long duration;
    /** The split points in ms, in order. */
    private final List<Long> points = new ArrayList<>();
    private DraftItem draft;
    private LinearLayout partsView;
    private Button saveButton;
    private Button draftButton;
    private TimePickerDialog pointPicker;
    private AlertDialog progressDialog;

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, SplitActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The draft is read before the path so that clips from a reopened draft override the
        // "path" extra. Each clip names the file, and each clip after the first part carries its
        // start as trim start, which becomes a split point: clips starting at 0, 3000 and 7000
        // give points [3000, 7000].
        draft = DraftManager.Companion.getInstance(getApplicationContext())
                .getDraftFromIntent(getIntent(), DRAFT_TYPE);
        path = getIntent().getStringExtra("path");
        for (MixClip clip : draft.getEditData()) {
            path = clip.getPath();
            if (clip.getTrimStart() > 0) {
                points.add((long) clip.getTrimStart());
            }
        }
        // Sorting restores the order partStart and partEnd rely on, whatever order the draft
        // stored its clips in.
        Collections.sort(points);
        // A null, missing or unmeasurable file gives duration 0, which ends the screen before any
        // view is set up.
        duration = path == null || !new File(path).exists() ? 0 : MediaUtils.getAudioDuration(path);
        if (duration <= 0) {
            MediaUtils.showToastRes(R.string.insertsplit_no_file);
            finish();
            return;
        }
        setContentView(R.layout.activity_split);
        ((TextView) findViewById(R.id.split_source)).setText(
                FileUtils.getFileNameWithoutExt(path) + "  " + InsertActivity.formatTime(duration));
        partsView = findViewById(R.id.split_parts);
        findViewById(R.id.split_add_point).setOnClickListener(v -> choosePoint());
        saveButton = findViewById(R.id.split_save);
        saveButton.setOnClickListener(v -> save());
        draftButton = findViewById(R.id.split_save_draft);
        draftButton.setOnClickListener(v -> saveDraft());
        showParts();
    }

    /**
     * Part i runs from the point before it to the point at its index: with points [3000, 7000] and
     * duration 10000, part 0 is 0 to 3000, part 1 is 3000 to 7000 and part 2 is 7000 to 10000.
     */
    private long partStart(int part) {
        return part == 0 ? 0 : points.get(part - 1);
    }

    /**
     * The part after the last point ends at the file's end.
     */
    private long partEnd(int part) {
        return part == points.size() ? duration : points.get(part);
    }

    private void showParts() {
        partsView.removeAllViews();
        // One row per part, so n points show n + 1 rows.
        for (int i = 0; i <= points.size(); i++) {
            TextView row = new TextView(this);
            row.setPadding(0, 16, 0, 16);
            row.setText(getString(R.string.split_part, i + 1,
                    InsertActivity.formatTime(partStart(i)), InsertActivity.formatTime(partEnd(i))));
            partsView.addView(row);
        }
        // With no points the only part is the whole file, so neither save nor draft is offered.
        saveButton.setEnabled(!points.isEmpty());
        draftButton.setEnabled(!points.isEmpty());
    }

    private void choosePoint() {
        // The picker is built once and reused; its listener ignores the max value and passes on
        // only the chosen time.
        if (pointPicker == null) {
            pointPicker = new TimePickerDialog();
            pointPicker.setListener((time, max) -> addPoint(time));
        }
        showDialog(pointPicker.show(this, 0, duration));
    }

    /** A point splits only inside the file, and only once. */
    private void addPoint(long time) {
        // Rejecting 0, duration and repeats keeps every part non-empty: with duration 10000, a
        // point at 10000 is refused, while 9999 leaves a last part of 1 ms.
        if (time <= 0 || time >= duration || points.contains(time)) {
            MediaUtils.showToastRes(R.string.split_point_invalid);
            return;
        }
        points.add(time);
        // Points arrive in any order, so the list is sorted again before the rows are rebuilt.
        Collections.sort(points);
        showParts();
    }

    private void saveDraft() {
        List<MixClip> clips = new ArrayList<>(points.size() + 1);
        for (int i = 0; i <= points.size(); i++) {
            int start = (int) partStart(i);
            int end = (int) partEnd(i);
            // For a 10000 ms file and the part from 3000 to 7000, the clip gets start and trim
            // start 3000, duration 10000, in point 4000 and out point 7000.
            clips.add(new MixClip(path, 1f, 0f, 0f, start, (int) duration, end - start, end, start, false));
        }
        // The returned draft replaces the field, then the screen closes with RESULT_OK.
        draft = DraftManager.Companion.getInstance(getApplicationContext()).saveDraft(draft, clips);
        MediaUtils.showToastRes(R.string.split_draft_saved);
        setResult(RESULT_OK);
        finish();
    }

    private void save() {
        progressDialog = showProcessing(progressDialog);
        // Ranges are built on the UI thread; the background task reads only this snapshot and the
        // copied path, not the fields.
        List<long[]> parts = new ArrayList<>(points.size() + 1);
        for (int i = 0; i <= points.size(); i++) {
            parts.add(new long[]{partStart(i), partEnd(i)});
        }
        String input = path;
        TaskExecutor.getInstance().execute(() -> {
            ArrayList<String> saved = cutParts(input, parts);
            runOnUiThread(() -> onSaved(saved));
        });
    }

    /** Cuts each part into its own file in the music folder; the files, or null if one failed. */
    private static ArrayList<String> cutParts(String input, List<long[]> parts) {
        ArrayList<String> saved = new ArrayList<>(parts.size());
        String name = FileUtils.getFileNameWithoutExt(input);
        String extension = FileUtils.getExtensionLower(input);
        for (long[] part : parts) {
            String output = FileUtils.getUniqueMusicPathWithName(name, extension);
            // Times go to the cutter in seconds: the part [3000, 7000] becomes start 3.0 and
            // length 4.0.
            String result = AudioProcessor.create(input, output)
                    .cut(input, output, part[0] / 1000f, (part[1] - part[0]) / 1000f);
            // On a failure the partial output and every part already written are deleted, so a
            // failed save leaves no new files.
            if (result == null) {
                FileUtils.delete(new File(output));
                for (String file : saved) {
                    FileUtils.delete(new File(file));
                }
                return null;
            }
            saved.add(result);
        }
        return saved;
    }

    private void onSaved(ArrayList<String> saved) {
        dismissDialog(progressDialog);
        // Null means cutParts gave up; the screen stays open so the user can try again.
        if (saved == null) {
            MediaUtils.showToastRes(R.string.proces_fail_retry);
            return;
        }
        // The new files are registered with both the library and the media manager before the
        // share screen opens.
        AudioLibrary.getInstance().addFiles(saved);
        MediaManager.getInstance().addAudios(saved);
        ShareActivity.open(this, saved, "audio/*");
        setResult(RESULT_OK);
        finish();
    }
}
