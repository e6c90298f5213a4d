/*
 * Collects a feedback report and submits it. The form holds free text, an optional contact, one
 * category chosen from radio buttons built by FeedbackCategories, optional pictures, and an opt-in
 * attachment from AdSdk. Submitting checks the minimum length, shows a modal progress dialog and
 * hands everything to FeedbackSubmitRequest. That request's callback, onResult, closes the dialog
 * and either opens the new conversation in MessageActivity or shows a retry toast. onCreate must
 * run initViews before initPresenter, because loading categories and adding pictures use the views
 * and the path list set up there. The menu opens the conversation history.
 */
package com.welnedor.feedbacklib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.welnedor.feedbacklib.R;

import java.io.File;
import java.util.ArrayList;

import app.sdk.AdSdk;
import app.feedback.FeedbackCategories;
import app.feedback.FeedbackSubmitRequest;
import app.feedback.ResultCallback;
import app.model.CategoryItem;
import app.model.FeedbackRecord;
import app.file.FileUtil;
import app.file.ImagePicker;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, ResultCallback<FeedbackRecord> {

    private EditText contentEdit;
    private EditText contactEdit;

    private LinearLayout picturesLayout;
    private RadioGroup categoryGroup;
    private ImagePicker pictureSelector;
    private AlertDialog progressDialog;
    private FeedbackSubmitRequest presenter;

    /**
     * Stays 0 if no categories are loaded. Otherwise it holds the radio button id, which equals
     * the chosen category's id.
     */
    private int selectedCategoryId;
    private AppCompatCheckBox includeFileCheckBox;
    /**
     * Kept in the order pictures were added, and used both for previews and for building the
     * upload file list.
     */
    private ArrayList<String> picturePaths;

    private View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each thumbnail is tagged with its path in addPicture. indexOf returns the first
            // match, so the same path added twice always previews from its first position.
            String path = (String) v.getTag();
            int index = picturePaths.indexOf(path);
            PreviewPictureActivity.startWithImages(FeedbackActivity.this, picturePaths, index);
        }
    };

    /**
     * Ignores a null path, so a cancelled or failed pick adds nothing.
     */
    private void addPicture(String path) {
        if (path != null) {
            picturePaths.add(path);
            // Inflated with attachToRoot set to false, so that the explicit addView below is the
            // only place the thumbnail is attached.
            ImageView picture = (ImageView) LayoutInflater.from(this).inflate(R.layout.layout_picture_item, picturesLayout, false);
            Glide.with(this).load(path).into(picture);
            picture.setTag(path);
            picturesLayout.addView(picture);
            picture.setOnClickListener(pictureClickListener);
        }
    }

    /**
     * The picker is created on first use. Results reach it through onActivityResult, which does
     * nothing until then.
     */
    private void pickPicture() {
        if (pictureSelector == null) {
            pictureSelector = new ImagePicker(this);
            pictureSelector.setOnImageSelectedListener(new ImagePicker.OnImageSelectedListener() {
                @Override
                public void onImageSelected(String imagePah) {
                    addPicture(imagePah);
                }
            });
        }
        pictureSelector.pick();
    }

    private void loadCategories() {
        FeedbackCategories manager = new FeedbackCategories(FeedbackActivity.this);
        ArrayList<CategoryItem> list = manager.getCategories();
        // With an empty list, the layout's existing radio buttons are left as they are and
        // selectedCategoryId stays 0.
        if (list.size() > 0) {
            categoryGroup.removeAllViews();
            for (CategoryItem category : list) {
                RadioButton item = (RadioButton) LayoutInflater.from(this).inflate(R.layout.layout_category_item, categoryGroup, false);
                item.setText(category.name);
                // The radio button id is set to the category id, which lets the change listener
                // store the checked id directly as the category.
                item.setId(category.id);
                categoryGroup.addView(item);
            }

            categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    selectedCategoryId = checkedId;
                }
            });

            // Checking the first item after the listener is set fires the listener, so
            // selectedCategoryId starts as the first category's id.
            categoryGroup.check(list.get(0).id);
        }
    }

    private void initPresenter() {
        presenter = new FeedbackSubmitRequest();
        presenter.setCallback(this);
        // Must exist before any picture is added or the add limit is checked.
        picturePaths = new ArrayList<>();

        loadCategories();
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
        setTitle(R.string.app_name);
    }

    private void initViews() {
        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact);
        picturesLayout = findViewById(R.id.ll_pictures);
        categoryGroup = findViewById(R.id.rg_category);
        includeFileCheckBox = findViewById(R.id.checkbox);
        findViewById(R.id.ic_add).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onResult(FeedbackRecord result) {
        // Dismisses the dialog only while the window is still valid, because the result can arrive
        // after the user leaves.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // A null result means the submission failed, and the form stays open for another attempt.
        if (result == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.fail_retry), Toast.LENGTH_LONG).show();
        } else {
            MessageActivity.start(this, result);
            finish();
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
        if (R.id.btn_submit == i) {
            String content = contentEdit.getText().toString();
            int minLength = AdSdk.getInstance().getMinContentLength();
            // For example, if the minimum is 10, a 7-character text shows the limit toast and
            // nothing is sent.
            if (content.length() < minLength) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.feedback_content_limit), minLength), Toast.LENGTH_LONG).show();
                return;
            }

            ArrayList<File> pictures = null;
            if (picturePaths != null) {
                pictures = new ArrayList<>(picturePaths.size());
                for (String path : picturePaths) {
                    pictures.add(new File(path));
                }
            }

            File attachment = null;
            // The attachment is sent only when the user ticks the checkbox; otherwise it stays
            // null.
            if (includeFileCheckBox.isChecked()) {
                attachment = AdSdk.getInstance().getAttachmentFile();
            }

            // The dialog is built once and reused. It cannot be cancelled, so it stays until
            // onResult dismisses it.
            if (progressDialog == null) {
                int padding = FileUtil.dpToPx(this, 30.0f);
                ProgressBar progressBar = new ProgressBar(this);
                progressBar.setPadding(padding, padding, padding, padding);
                progressDialog = new AlertDialog.Builder(this)
                        .setView(progressBar)
                        .setCancelable(false)
                        .create();
            }
            progressDialog.show();

            presenter.submit(selectedCategoryId, content, contactEdit.getText().toString(), pictures, attachment);
        } else if (R.id.ic_add == i) {
            int maxCount = AdSdk.getInstance().getMaxPictureCount();
            // Checked before opening the picker: with a limit of 3 and 3 pictures already added,
            // the fourth pick is refused.
            if (picturePaths.size() >= maxCount) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.feedback_picture_limit), maxCount), Toast.LENGTH_LONG).show();
                return;
            }
            pickPicture();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        initViews();
        initPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Calls AdSdk's release as the form activity is destroyed.
        AdSdk.getInstance().release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the conversation history, whichever item was tapped.
        startActivity(new Intent(this, ConversationActivity.class));
        return true;
    }

}
