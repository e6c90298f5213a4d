/*
 * Shows images in a horizontal pager that snaps one page at a time. The starters place a path list
 * in "image_path" and a start index in "image_index", and loadImages reads them back, scrolls to
 * that index, and closes the screen when any image is tapped or when the list is missing or empty.
 */
package com.welnedor.feedbacklib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.welnedor.feedbacklib.R;

import java.util.ArrayList;

import app.feedback.adapter.ImagePreviewAdapter;
import app.feedback.adapter.ItemClickAdapter;
import listener.IntPairListener;

public class PreviewPictureActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * Must run after initViews, because it uses the recyclerView set up there.
     */
    private void loadImages() {
        ArrayList<String> imagePahs = getIntent().getStringArrayListExtra("image_path");
        // Defaults to the first image when no index is given.
        int index = getIntent().getIntExtra("image_index", 0);
        if (imagePahs == null || imagePahs.isEmpty()) {
            finish();
        } else {
            ItemClickAdapter adapter = new ImagePreviewAdapter(imagePahs);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(index);
            adapter.setOnItemClickListener(new IntPairListener() {
                @Override
                public void onItemClick(int position, int viewId) {
                    finish();
                }
            });
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Makes a swipe settle on a single image, as a pager does.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        initViews();

        loadImages();
    }

    /**
     * Wraps one path in a list and opens it at index 0.
     */
    static void startWithImage(Activity activity, String imagePah) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(imagePah);
        startWithImages(activity, paths, 0);
    }

    /**
     * Package-private starter used by the feedback activities. The extra keys match those read in
     * loadImages.
     */
    static void startWithImages(Activity activity, ArrayList<String> imagePahs, int selected) {
        Intent intent = new Intent(activity, PreviewPictureActivity.class);
        intent.putExtra("image_path", imagePahs);
        intent.putExtra("image_index", selected);
        activity.startActivity(intent);
    }
}
