/*
 * Shows one feedback conversation and lets the user add messages to it. The FeedbackRecord arrives
 * in the "conversation" extra, written by start, and a FeedbackThread built from its feed id backs
 * the adapter. New text or a picked image is appended through that thread, which calls onResult
 * after changes. onResult refreshes the list and scrolls to the newest message. Tapping a message
 * opens its image in PreviewPictureActivity.
 */
package com.welnedor.feedbacklib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.feedbacklib.R;

import java.io.File;

import app.feedback.FeedbackCategories;
import app.feedback.FeedbackThread;
import app.feedback.ResultCallback;
import app.feedback.adapter.MessageAdapter;
import app.model.FeedbackMessage;
import app.model.FeedbackRecord;
import app.file.FileUtil;
import app.file.ImagePicker;
import listener.IntPairListener;

public class MessageActivity extends BaseActivity implements ResultCallback<Integer>, View.OnClickListener {

    private RecyclerView recyclerView;
    private EditText inputEdit;
    private MessageAdapter adapter;
    private FeedbackThread presenter;
    private ImagePicker pictureSelector;
    /**
     * Makes the first onResult jump straight to the bottom without animation.
     */
    private boolean firstLoad = true;

    private void pickPicture() {
        if (pictureSelector == null) {
            pictureSelector = new ImagePicker(this);
            pictureSelector.setOnImageSelectedListener(new ImagePicker.OnImageSelectedListener() {
                @Override
                public void onImageSelected(String imagePah) {
                    // Picked images are handed to the thread as a File, and the list updates once
                    // the thread reports back.
                    presenter.appendImage(new File(imagePah));
                }
            });
        }
        pictureSelector.pick();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        FeedbackRecord conversation = getIntent().getParcelableExtra("conversation");
        // Without a record there is nothing to show, so the activity closes and leaves the
        // presenter, adapter and views null.
        if (conversation == null) {
            finish();
            return;
        }

        FeedbackCategories manager = new FeedbackCategories(this);
        // The title shows the category's name, looked up from the record's category id.
        String categoryName = manager.getCategoryName(conversation.getCategory());
        setTitle(categoryName);

        presenter = new FeedbackThread(conversation.getFeedId());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // The listener is registered before refresh, so the first load reaches onResult.
        presenter.setListener(this);
        presenter.refresh();

        inputEdit = findViewById(R.id.et_content);
        findViewById(R.id.ic_add).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        adapter.setOnItemClickListener(new IntPairListener() {
            @Override
            public void onItemClick(int position, int viewId) {
                FeedbackMessage message = presenter.getMessage(position);
                // A null message means the tapped row has nothing to preview.
                if (message != null) {
                    PreviewPictureActivity.startWithImage(MessageActivity.this, message.getImagePath());
                }
            }
        });

    }

    /**
     * Uses the same "conversation" key that initData reads. The record must be Parcelable to
     * travel in the intent.
     */
    public static void start(Activity activity, FeedbackRecord thread) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("conversation", thread);
        activity.startActivity(intent);
    }

    @Override
    public void onResult(Integer result) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The first update jumps to the last item instantly. Later updates smooth-scroll only
            // when the result is neither null nor -1, so those two values just redraw the list in
            // place.
            if (firstLoad) {
                firstLoad = false;
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            } else if (result != null && result != -1) {
                firstLoad = false;
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pictureSelector != null) {
            pictureSelector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.ic_add == i) {
            pickPicture();
        } else if (R.id.btn_submit == i) {
            String content = inputEdit.getText().toString();
            // Empty input is ignored. After a send, the field is cleared and the keyboard is
            // hidden.
            if (!TextUtils.isEmpty(content)) {
                presenter.appendText(content);
                inputEdit.setText("");
                FileUtil.hideKeyboard(inputEdit);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initToolbar();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when initData finished early because the record was missing.
        if (presenter != null) {
            presenter.release();
        }
    }
}
