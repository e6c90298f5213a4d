/*
 * Base for edit screens that work on the first converted source file. It tracks the path of the
 * latest edit result and a stack of undo entries, each a label and a file path. Subclasses call
 * pushHistory after every edit, and undo pops the stack and hands the restored path to
 * onUndoRestore. Saving copies or converts the current path to a new unique music path on a worker
 * thread, then registers and shares the result. Leaving with pending edits asks for confirmation
 * and may show a quit ad; the save and undo menu items are enabled only while edits exist.
 */
package com.solvavan.supersound;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdConfigManager;
import app.ads2.AdSlot2;
import app.audio2.AppUpdater;
import app.audio2.AudioLibrary;
import app.audio2.AudioProcessor;
import app.audio2.GuideHelper;
import app.audio2.MediaManager;
import app.audio2.VideoManager;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import convert.AudioFormat;
import convert.ConvertStrategy;
import convert.WavConvertStrategy;

import com.welnedor.mediation.sdk.distribution.AdLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import v89.solvavan.supersound.R;

public abstract class BaseEditActivity extends ConvertWavActivity {
    /**
     * label is shown in the undo confirmation; path is the file produced by that edit.
     */
    static class UndoEntry {
        String label;
        String path;

        UndoEntry(String label, String path) {
            this.label = label;
            this.path = path;
        }
    }

    /**
     * The top entry is the latest edit; an empty stack means nothing has changed and currentPath
     * is the default output. It is created in prepareState.
     */
    private Stack<UndoEntry> undoHistory;

    private GuideHelper tooltipHelper;

    private String currentPath;
    private MenuItem saveMenuItem;
    private MenuItem undoMenuItem;
    private AlertDialog progressDialog;
    private TextView progressText;

    private String buildOutputPath() {
        // The name and format come from the current source, made unique so an existing file is
        // not overwritten.
        return FileUtils.getUniqueMusicPathWithName(currentFile.getName(), currentFile.getExtension());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getTitleRes());
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void quitEditing(DialogInterface dialog, int which) {
        // The ad is shown only if its placement has already loaded; leaving proceeds either way.
        if (AdLog.isPlacementLoaded("ae_quit_editing")) {
            AdLog.show("ae_quit_editing", this, null);
            AdConfigManager.getInstance().recordAdShown("ae_quit_editing");
            // 展示去广告提示
            AdSlot2.showRemoveAdsPrompt(this);
        }
        // Calling the superclass directly bypasses this class's onBackPressed, which would
        // otherwise ask for confirmation again.
        super.onBackPressed();
    }

    private void onNavigationClick(View v) {
        confirmExit();
    }

    private void onSaveResult(String path) {
        dismissProgress();
        // A null or empty path means the copy or conversion failed.
        if (TextUtils.isEmpty(path)) {
            MediaUtils.showToastRes(R.string.proces_fail_retry);
        } else {
            shareResult(path);
        }
    }

    /**
     * Runs on the task executor; the result is posted back to the UI thread to close the dialog
     * and continue.
     */
    private void saveInBackground() {
        String outputPath = buildOutputPath();
        String currentExt = FileUtils.getExtensionLower(currentPath);
        String outputExt = FileUtils.getExtensionLower(outputPath);
        // When the extensions match, the file is copied as is. Otherwise it is re-encoded using
        // the sample rate and channel count from getConvertOptions, so for example a .wav edit
        // saved as .mp3 goes through the processor.
        if (currentExt.equals(outputExt)) {
            // 同格式，直接拷贝
            if (!FileUtils.copyMediaFile(currentPath, outputPath,
                    false, true, false)) {
                // A failed copy becomes null, which onSaveResult reports as a failure.
                outputPath = null;
            }
        } else {
            AudioFormat options = getConvertOptions();
            AudioProcessor processor = AudioProcessor.create(
                    currentPath, outputPath, options.getSampleRate());
            processor.setListener(this::onProgress);
            outputPath = processor.convertFormatWithChannels(
                    currentPath, outputPath,
                    options.getSampleRate(), options.getChannels());
        }
        // The lambda needs an effectively final copy because outputPath is reassigned above.
        String finalOutputPath = outputPath;
        runOnUiThread(() -> onSaveResult(finalOutputPath));
    }

    private void undoLastEdit(DialogInterface dialog, int which) {
        // The undo action returns early when the stack is empty, so this branch only resets to the
        // default state.
        if (undoHistory.empty()) {
            saveMenuItem.setEnabled(false);
            undoMenuItem.setEnabled(false);
            currentPath = getDefaultPath();
        } else {
            // Popping drops the latest edit, and the new top is the state to restore. With history
            // [A, B], B is popped and A is restored; with [A], the stack empties and the default
            // path is used.
            undoHistory.pop();
            if (undoHistory.empty()) {
                saveMenuItem.setEnabled(false);
                undoMenuItem.setEnabled(false);
                currentPath = getDefaultPath();
                currentPath = getDefaultPath();
            } else {
                currentPath = undoHistory.peek().path;
            }
        }
        // The subclass reloads its view from the restored path.
        onUndoRestore(currentPath);
    }

    private void onCancelSave(DialogInterface dialog, int which) {
        cancelConvert();
    }

    private void confirmExit() {
        // With no edits there is nothing to lose, so the screen closes without asking.
        if (undoHistory.empty()) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setMessage(R.string.exit_edit_sure)
                .setPositiveButton(R.string.sure, this::quitEditing)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 当前选择的是音频还是视频
     *
     * @return 是否为音频
     */
    abstract boolean isAudio();

    abstract int[] getProblemIds();

    abstract int getTitleRes();

    /**
     * 子界面发生了修改，压入修改历史
     */
    void pushHistory(String desc, String path) {
        // The new edit's output becomes the file that later edits and saving start from.
        currentPath = path;
        undoHistory.push(new UndoEntry(desc, path));
        saveMenuItem.setEnabled(true);
        undoMenuItem.setEnabled(true);

        // 展示编辑完成、撤销提示
        if (tooltipHelper == null) {
            (tooltipHelper = new GuideHelper(this))
                    .addItem("edit_undo", R.id.action_undo, R.string.tap_undo, 0)
                    .addItem("edit_save", R.id.action_save, R.string.tap_to_save, 0)
                    .showForView(getWindow().getDecorView());
        }
    }

    abstract void onUndoRestore(String path);

    /**
     * 保存成功后加入媒体库并进入分享界面
     */
    void shareResult(String path) {
        // Audio and video results go to different libraries and are shared with the matching MIME
        // wildcard.
        if (isAudio()) {
            AudioLibrary.getInstance().addFile(path);
            MediaManager.getInstance().addAudio(path);
            ShareActivity.start(this, path, "audio/*");
        } else {
            VideoManager.getInstance().addNewVideo(path);
            MediaManager.getInstance().addVideo(path);
            ShareActivity.start(this, path, "video/*");
        }
        // RESULT_OK tells the caller a save happened before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    protected void onProgress(int percent) {
        // At 100% or more the last shown percentage is kept.
        if (percent >= 100) return;
        String text = percent + "%";
        progressText.setText(text);
    }

    protected void onProgressUpdate(int total, int index) {
        // 多文件转换
        if (total > 1) {
            String text = getString(R.string.processing) + "(" + index + "/" + total + ")";
            progressDialog.setMessage(text);
            progressText.setText("");
        }
    }

    protected final String getDefaultPath() {
        return currentFile.getDefaultOutputPath();
    }

    String getCurrentPath() {
        // Falls back lazily to the default path while no path has been set.
        if (currentPath == null) {
            currentPath = getDefaultPath();
        }
        return currentPath;
    }

    abstract void cancelConvert();

    protected void showProgress() {
        // The dialog is built once and reused. It cannot be dismissed by back or outside taps, so
        // only its Cancel button stops the work, through cancelConvert.
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            progressText = view.findViewById(R.id.tv_progress);
            progressDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, this::onCancelSave)
                    .setCancelable(false)
                    .create();
        }
        progressText.setText("");
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.show();
    }

    protected void dismissProgress() {
        dismissDialog(progressDialog);
    }

    @Override
    protected void init() {
        // Runs after conversion has set currentFile, which the default path comes from.
        currentPath = getDefaultPath();

        // If the quit ad should show, it is loaded now unless already loaded; otherwise a view is
        // recorded for the placement.
        if (AdConfigManager.getInstance().shouldShowAd("ae_quit_editing")) {
            if (!AdLog.isPlacementLoaded("ae_quit_editing")) {
                AdLog.loadPlacement("ae_quit_editing", this);
            } // else 正常，不需要额外操作
        } else {
            AdConfigManager.getInstance().recordAdViewed("ae_quit_editing");
        }
    }

    @Override
    protected List<String> getInputPaths() {
        String path = getIntent().getStringExtra("path");
        // Returning null makes the base class finish the activity.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        List<String> files = new ArrayList<>(1);
        files.add(path);
        return files;
    }

    @Override
    protected ConvertStrategy createConvertStrategy() {
        return new WavConvertStrategy();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items start disabled and are enabled by pushHistory.
        getMenuInflater().inflate(R.menu.edit_save_what, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        saveMenuItem.setEnabled(false);
        undoMenuItem = menu.findItem(R.id.action_undo);
        undoMenuItem.setEnabled(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The quit placement is released when the screen is destroyed.
        AdLog.releasePlacement("ae_quit_editing");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_what) {
            int[] ids = getProblemIds();
            Locale locale = MediaUtils.getCurrentLocale();
            final String url;
            // Exactly two ids are expected: ids[0] for Chinese locales and ids[1] otherwise. Any
            // other length opens the help index instead. For example, a "zh" language uses ids[0].
            if (ids == null || ids.length != 2) {
                url = AppUpdater.getHelpIndexUrl(locale.getLanguage());
            } else {
                boolean simpleChinese = locale.getLanguage().startsWith("zh");
                url = AppUpdater.getHelpDetailUrl(locale, simpleChinese ? ids[0] : ids[1]);
            }
            // 进入帮助界面
            WebActivity.start(BaseEditActivity.this, getString(R.string.common_problems), url, "");
        } else if (id == R.id.action_save) {
            // 保存结果
            showProgress();
            // Saving runs off the UI thread; onSaveResult closes the dialog when it finishes.
            TaskExecutor.getInstance().execute(this::saveInBackground);
        } else if (id == R.id.action_undo) {
            // 撤销上一次操作
            if (undoHistory.empty()) {
                // With no edits there is nothing to undo, so no dialog is shown.
                return true;
            }
            new AlertDialog.Builder(BaseEditActivity.this, R.style.AppTheme_Dialog)
                    .setMessage(String.format(getString(R.string.undo_text), undoHistory.peek().label))
                    .setPositiveButton(R.string.sure, this::undoLastEdit)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        return true;
    }

    @Override
    protected boolean prepareState() {
        // The stack must exist before the menu or an edit can touch it; returning true lets the
        // base class continue setup.
        undoHistory = new Stack<>();
        initToolbar();
        return true;
    }
}
