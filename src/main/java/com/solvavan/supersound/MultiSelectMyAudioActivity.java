package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MyAudioAdapter;
import app.audio2.MediaManager;
import app.dialog.ConvertTask;

import v89.solvavan.supersound.R;

/**
 * Multi-select mode over the audio files the app made, opened with the long-pressed row already
 * selected. A tap selects or deselects a row; the selection is shared or deleted. The selection
 * is MediaManager's, and leaving the screen clears it.
 */
public class MultiSelectMyAudioActivity extends BaseActivity implements MediaManager.RefreshListener,
        MyAudioAdapter.AudioItemListener {

    private final MediaManager mediaManager = MediaManager.getInstance();
    private MyAudioAdapter adapter;

    public static void start(Activity activity, int position) {
        Intent intent = new Intent(activity, MultiSelectMyAudioActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAudioAdapter(this, mediaManager);
        adapter.setListener(this);
        list.setAdapter(adapter);
        mediaManager.addRefreshListener(this);
        if (savedInstanceState == null) {
            mediaManager.clearSelection();
            mediaManager.toggleAudio(getIntent().getIntExtra("position", -1));
        }
        // Ready: the rows show their place in the selection instead of the more button.
        mediaManager.setReady();
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        mediaManager.toggleAudio(position);
    }

    @Override
    public void onItemLongClick(int position) {
        mediaManager.toggleAudio(position);
    }

    @Override
    public void onMoreClick(View anchor, int position) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select, menu);
        menu.findItem(R.id.action_more).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            new ConvertTask(this, mediaManager.getSelectedPaths(), "audio/*").start();
            return true;
        } else if (id == R.id.action_delet) {
            new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setMessage(R.string.dialog_delete_file_text)
                    .setPositiveButton(R.string.sure, (dialog, which) -> {
                        mediaManager.deleteAll(true);
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mediaManager.removeRefreshListener(this);
        if (isFinishing()) {
            mediaManager.clearSelection();
        }
        super.onDestroy();
    }
}
