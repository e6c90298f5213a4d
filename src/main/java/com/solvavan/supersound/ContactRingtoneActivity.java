package com.solvavan.supersound;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio2.EventReporter;
import app.audio2.RingtoneList;
import app.media.MediaUtils;
import app.ringtone.list.AudioListAdapter;
import app.ringtone.list.ListItem;

import v89.solvavan.supersound.R;

/**
 * Gives a contact its own ringtone (Tools grid entry 19): the default ringtone and the contacts
 * from RingtoneList, each with its current ringtone. A tap on a row opens the audio picker, and
 * the picked file becomes that row's ringtone.
 */
public class ContactRingtoneActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1;

    private AudioListAdapter adapter;
    private int pickedRow = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RingtoneList ringtones = RingtoneList.getInstance();
        // The observer is in place before load(), whose contacts arrive from the worker.
        ringtones.observe(this, items -> adapter.notifyDataSetChanged());
        ringtones.load();

        adapter = new AudioListAdapter(this, ringtones.getItems());
        adapter.setClickListener((parent, view, position) -> pickAudio(position));
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
    }

    private void pickAudio(int row) {
        pickedRow = row;
        // Type 9: the picker returns the file's path and duration instead of opening a tool.
        Intent intent = new Intent(this, SelectAudioV2Activity.class);
        intent.putExtra(SelectAudioV2Activity.EXTRA_TYPE, 9);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null
                || data.getStringExtra("path") == null || pickedRow < 0) {
            return;
        }
        ListItem item = adapter.getItem(pickedRow);
        String path = data.getStringExtra("path");
        boolean success = RingtoneList.getInstance().setRingtone(this, path,
                (int) data.getLongExtra("duration", 0L), item);
        EventReporter.getInstance().logContactRingtone(path, success);
        MediaUtils.showToastRes(success ? R.string.set_ring_success : R.string.set_ring_fail);
    }

    @Override
    protected void onDestroy() {
        adapter.stopPlayback();
        super.onDestroy();
    }
}
