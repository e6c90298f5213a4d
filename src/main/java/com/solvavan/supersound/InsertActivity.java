package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.InsertAdapter;
import app.audio2.AudioLibrary;
import app.audio2.AudioProcessor;
import app.audio2.MediaManager;
import app.audio2.SegmentTimeline;
import app.clip.InsertClip;
import app.dialog.TimePickerDialog;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;
import convert.AudioSource;

import v89.solvavan.supersound.R;

/**
 * Inserts another audio into one audio file (tool type 8). The other file comes from a type-9
 * pick and goes in at the chosen point of the first; SegmentTimeline keeps the pieces in order,
 * and saving cuts each piece and joins them into a new file in the music folder.
 */
public class InsertActivity extends BaseActivity {

    private static final int REQUEST_PICK = 9;

    private String path;
    private long duration;
    private AudioSource source;
    private SegmentTimeline timeline;
    private InsertAdapter adapter;
    /** The insert point, in ms of the first file. */
    private long point;
    private TextView pointView;
    private Button saveButton;
    private TimePickerDialog pointPicker;
    private AlertDialog progressDialog;

    /** duration is the file's length in ms. */
    public static void open(Activity activity, String path, long duration) {
        Intent intent = new Intent(activity, InsertActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        activity.startActivity(intent);
    }

    /** A time as shown on the edit screens, e.g. 61500 ms gives "01:01.5". */
    static String formatTime(long ms) {
        return MediaUtils.formatDurationMmSs(ms) + "." + (ms % 1000) / 100;
    }

    @Override
    protected void readIntentExtras() {
        path = getIntent().getStringExtra("path");
        duration = getIntent().getLongExtra("duration", 0L);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (path == null || !new File(path).exists()) {
            MediaUtils.showToastRes(R.string.insertsplit_no_file);
            finish();
            return;
        }
        setContentView(R.layout.activity_insert);
        source = new AudioSource(path, duration, 0, 0, 0);
        timeline = new SegmentTimeline(source);
        duration = timeline.getSegment(0).getDuration();

        ((TextView) findViewById(R.id.insert_source)).setText(
                source.getName() + "  " + formatTime(duration));
        pointView = findViewById(R.id.insert_point);
        showPoint();
        findViewById(R.id.insert_choose_point).setOnClickListener(v -> choosePoint());
        findViewById(R.id.insert_add).setOnClickListener(v -> pickAudio());
        saveButton = findViewById(R.id.insert_save);
        saveButton.setOnClickListener(v -> save());

        RecyclerView list = findViewById(R.id.insert_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InsertAdapter(this, timeline);
        adapter.setOnItemDeleteListener(position -> updateSaveButton());
        list.setAdapter(adapter);
        updateSaveButton();
    }

    private void showPoint() {
        pointView.setText(getString(R.string.insert_point_at, formatTime(point)));
    }

    private void updateSaveButton() {
        saveButton.setEnabled(timeline.getVisibleCount() > 0);
    }

    private void choosePoint() {
        if (pointPicker == null) {
            pointPicker = new TimePickerDialog();
            pointPicker.setListener((time, max) -> {
                point = time;
                showPoint();
            });
        }
        showDialog(pointPicker.show(this, point, duration));
    }

    /**
     * The index in the timeline of the first file's piece that holds the point, or -1 when audio
     * can't go in there (SegmentTimeline.canExpand), e.g. at a point that already has an insert.
     */
    private int findPiece() {
        List<InsertClip> segments = timeline.getSegments();
        int last = -1;
        for (int i = 0; i < segments.size(); i++) {
            InsertClip clip = segments.get(i);
            if (clip.getSource() != source) {
                continue;
            }
            last = i;
            if (point < clip.getOffset() + clip.getDuration()) {
                break;
            }
        }
        if (last < 0 || !timeline.canExpand(last, offsetIn(last))) {
            return -1;
        }
        // The end of the file when audio is already added there: the piece would split into an
        // empty one.
        if (last + 1 < segments.size() && offsetIn(last) >= segments.get(last).getDuration()) {
            return -1;
        }
        return last;
    }

    private int offsetIn(int index) {
        return (int) (point - timeline.getSegment(index).getOffset());
    }

    private void pickAudio() {
        if (findPiece() < 0) {
            MediaUtils.showToastRes(R.string.insert_point_taken);
            return;
        }
        Intent intent = new Intent(this, SelectAudioV2Activity.class);
        intent.putExtra(SelectAudioV2Activity.EXTRA_TYPE, 9);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null
                || data.getStringExtra("path") == null) {
            return;
        }
        int index = findPiece();
        if (index < 0) {
            MediaUtils.showToastRes(R.string.insert_point_taken);
            return;
        }
        AudioSource added = new AudioSource(data.getStringExtra("path"),
                data.getLongExtra("duration", 0L), 0, 0, 0);
        timeline.insertSegment(index, offsetIn(index), added);
        adapter.notifyDataSetChanged();
        updateSaveButton();
    }

    private void save() {
        progressDialog = showProcessing(progressDialog);
        String output = FileUtils.getUniqueMusicPathWithName(source.getName(), source.getExtension());
        List<InsertClip> segments = new ArrayList<>(timeline.getSegments());
        TaskExecutor.getInstance().execute(() -> {
            String result = join(segments, output);
            runOnUiThread(() -> onSaved(result));
        });
    }

    /** Cuts every piece into a temporary file and joins them in order; the output, or null. */
    private static String join(List<InsertClip> segments, String output) {
        int n = segments.size();
        String[] pieces = new String[n];
        long total = 0;
        String result = null;
        try {
            for (int i = 0; i < n; i++) {
                InsertClip clip = segments.get(i);
                long length = clip.getLength();
                String piece = FileUtils.createTempPath(".wav");
                pieces[i] = AudioProcessor.create(clip.getPath(), piece).cut(clip.getPath(), piece,
                        (clip.getOffset() + clip.getTrimStart()) / 1000f, length / 1000f);
                if (pieces[i] == null) {
                    return null;
                }
                total += length;
            }
            result = AudioProcessor.create(pieces[0], output)
                    .concatenate(pieces, output, total, 0, new float[n], new float[n], 0, 0);
            return result;
        } finally {
            for (String piece : pieces) {
                if (piece != null) {
                    FileUtils.delete(new File(piece));
                }
            }
            if (result == null) {
                FileUtils.delete(new File(output));
            }
        }
    }

    private void onSaved(String result) {
        dismissDialog(progressDialog);
        if (result == null) {
            MediaUtils.showToastRes(R.string.proces_fail_retry);
            return;
        }
        AudioLibrary.getInstance().addFile(result);
        MediaManager.getInstance().addAudio(result);
        ShareActivity.start(this, result, "audio/*");
        setResult(RESULT_OK);
        finish();
    }
}
