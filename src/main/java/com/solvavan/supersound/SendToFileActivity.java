package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.EventBus;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import v89.solvavan.supersound.R;

/**
 * "Copy to": lists the folders of the shared storage that a file can go to (the app's own music
 * and movies folders, then the standard ones). A tap copies the file into that folder, under a
 * new name if the folder already holds one with its name, and closes the screen.
 */
public class SendToFileActivity extends BaseActivity {

    private static final String[] PUBLIC_DIRS = {Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_PODCASTS,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DOCUMENTS};

    private final List<File> folders = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private String path;
    private boolean copying;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, SendToFileActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void readIntentExtras() {
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to_file);
        add(FileUtils.getMusicDir(), Environment.DIRECTORY_MUSIC + "/" + FileUtils.getMusicDir().getName());
        add(FileUtils.getMoviesDir(), Environment.DIRECTORY_MOVIES + "/" + FileUtils.getMoviesDir().getName());
        for (String type : PUBLIC_DIRS) {
            add(Environment.getExternalStoragePublicDirectory(type), type);
        }
        ListView list = findViewById(R.id.folder_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> copyTo(position));
    }

    private void add(File folder, String name) {
        folders.add(folder);
        names.add(name);
    }

    /** Copies off the main thread; one copy at a time. */
    private void copyTo(int position) {
        if (copying || path == null) {
            return;
        }
        copying = true;
        File folder = folders.get(position);
        TaskExecutor.getInstance().execute(() -> {
            folder.mkdirs();
            File target = FileUtils.getUniqueFile(folder, new File(path).getName());
            boolean copied = FileUtils.copyMediaFile(path, target.getAbsolutePath(), false, false, false);
            if (copied) {
                // The media index learns of the new file, so the lists and other apps see it.
                MediaScannerConnection.scanFile(App.instance, new String[]{target.getAbsolutePath()}, null, null);
            }
            EventBus.getMainHandler().post(() -> onCopied(copied, names.get(position)));
        });
    }

    private void onCopied(boolean copied, String folderName) {
        copying = false;
        if (copied) {
            MediaUtils.showToastText(getString(R.string.send_to_file_done, folderName));
            finish();
        } else {
            MediaUtils.showToastRes(R.string.send_to_file_fail);
        }
    }
}
