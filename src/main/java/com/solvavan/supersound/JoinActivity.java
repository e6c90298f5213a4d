package com.solvavan.supersound;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.JoinAdapter;
import app.audio2.AudioLibrary;
import app.audio2.AudioProcessor;
import app.audio2.ClipCollection;
import app.audio2.MediaManager;
import app.clip.InsertClip;
import app.clip.TrimClip;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.model.AudioFile;

import convert.AudioFormat;
import convert.AudioSource;
import convert.ConvertStrategy;
import convert.WavConvertStrategy;

import v89.solvavan.supersound.R;

/**
 * Joins the selected audio files into one (tool type 2). The clips are listed in order on their
 * working copies; sort mode reorders them by their handles, a clip can be removed or jump-trimmed,
 * and Save writes the clips' parts one after another into the music folder.
 */
public class JoinActivity extends ConvertWavActivity {

    private final ClipCollection clips = new ClipCollection();
    private JoinAdapter adapter;
    private boolean sortMode;
    private AudioProcessor processor;
    private boolean cancelled;
    private AlertDialog progressDialog;
    private TextView progressText;

    public static void open(Activity activity, List<AudioFile> files) {
        ArrayList<String> paths = new ArrayList<>(files.size());
        for (AudioFile file : files) {
            paths.add(file.getPath());
        }
        Intent intent = new Intent(activity, JoinActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join;
    }

    @Override
    protected boolean prepareState() {
        return true;
    }

    @Override
    protected List<String> getInputPaths() {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        return paths == null || paths.isEmpty() ? null : paths;
    }

    @Override
    protected ConvertStrategy createConvertStrategy() {
        return new WavConvertStrategy();
    }

    @Override
    protected void init() {
        for (AudioSource source : files) {
            clips.addClip(new InsertClip(source));
        }
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new JoinAdapter(this, clips);
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SortCallback());
        touchHelper.attachToRecyclerView(list);
        adapter.setTouchHelper(touchHelper);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.join, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.action_sort) {
            sortMode = !sortMode;
            item.setChecked(sortMode);
            adapter.setSortMode(sortMode);
            return true;
        } else if (id == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A jump trim's kept parts replace the clip's parts. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != JumpTrimActivity.REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        TrimClip clip = clips.getClip(data.getIntExtra("position", -1));
        @SuppressWarnings("unchecked")
        ArrayList<InsertClip> parts = (ArrayList<InsertClip>) data.getSerializableExtra("parts");
        if (clip != null && parts != null) {
            clip.getInserts().clear();
            clip.getInserts().addAll(parts);
            adapter.notifyDataSetChanged();
        }
    }

    private void save() {
        if (clips.getClipCount() < 2) {
            MediaUtils.showToastRes(R.string.join_need_two);
            return;
        }
        List<AudioSource> sources = new ArrayList<>(clips.getClipCount());
        for (int i = 0; i < clips.getClipCount(); i++) {
            sources.add(clips.getClip(i).getSource());
        }
        AudioFormat format = AudioProcessor.getMergedFormat(sources);
        String output = FileUtils.getUniqueMusicPathWithName(sources.get(0).getName(), format.getExtension());
        List<InsertClip> segments = clips.getAllSegments();
        AudioProcessor running = processor = AudioProcessor.create(sources.get(0).getDefaultOutputPath(), output);
        running.setListener(this::onProgress);
        cancelled = false;
        showProgress();
        TaskExecutor.getInstance().execute(() -> {
            String result = join(running, segments, output, format);
            runOnUiThread(() -> {
                if (processor == running) {
                    onJoined(result);
                }
            });
        });
    }

    /**
     * Cuts each part that is not a whole clip out of its working copy, then concatenates the parts
     * in order; the output, or null when a step failed.
     */
    private static String join(AudioProcessor processor, List<InsertClip> segments, String output, AudioFormat format) {
        int count = segments.size();
        String[] inputs = new String[count];
        List<String> temps = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < count; i++) {
            InsertClip segment = segments.get(i);
            AudioSource source = segment.getSource();
            long start = segment.getOffset() + segment.getTrimStart();
            long length = segment.getLength();
            if (start == 0 && length >= source.getDuration()) {
                inputs[i] = source.getDefaultOutputPath();
            } else {
                String temp = FileUtils.createTempPath(".wav");
                temps.add(temp);
                inputs[i] = processor.cut(source.getDefaultOutputPath(), temp,
                        start / 1000f, length / 1000f);
                if (inputs[i] == null) {
                    deleteFiles(temps);
                    return null;
                }
            }
            total += length;
        }
        String result = processor.concatenateWithFade(inputs, output, total, new float[count], new float[count],
                format.getBitRate(), format.getSampleRate());
        deleteFiles(temps);
        return result;
    }

    private static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }

    private void onJoined(String path) {
        dismissDialog(progressDialog);
        if (cancelled) {
            return;
        }
        if (path == null) {
            MediaUtils.showToastRes(R.string.proces_fail_retry);
            return;
        }
        AudioLibrary.getInstance().addFile(path);
        MediaManager.getInstance().addAudio(path);
        ShareActivity.start(this, path, "audio/*");
        finish();
    }

    private void onProgress(int percent) {
        if (percent < 100) {
            progressText.setText(percent + "%");
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            progressText = view.findViewById(R.id.tv_progress);
            progressDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, this::onCancel)
                    .setCancelable(false)
                    .create();
        }
        progressText.setText("");
        progressDialog.setMessage(getString(R.string.processing));
        showDialog(progressDialog);
    }

    private void onCancel(DialogInterface dialog, int which) {
        cancelled = true;
        processor.cancel();
    }

    /** Drags rows by their handles in sort mode; the clips swap as a row passes another. */
    private class SortCallback extends ItemTouchHelper.SimpleCallback {

        SortCallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (clips.swapClips(from, to)) {
                adapter.notifyItemMoved(from, to);
                return true;
            }
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /** The rows' click handlers hold their bound positions, so the rows bind again after a drag. */
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            recyclerView.post(adapter::notifyDataSetChanged);
        }
    }
}
