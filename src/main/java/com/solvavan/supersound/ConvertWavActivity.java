/*
 * Converts an activity's input files to WAV before the screen starts working. onCreate sets the
 * layout, lets the subclass prepare, and builds an AudioConverter whose callback adds results to
 * files and forwards them to whichever listener convertFiles set last. Input paths then decide the
 * flow: null finishes the activity, an empty list calls init straight away, and otherwise
 * conversion runs. When it finishes, onConvertFinished keeps the results, makes the first one
 * currentFile, and calls init.
 */
package com.solvavan.supersound;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.audio2.AudioProcessor;
import app.media.MediaUtils;

import convert.AudioConverter;
import convert.AudioFormat;
import convert.AudioSource;
import convert.ConvertCallback;
import convert.ConvertListener;
import convert.ConvertStrategy;

import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

/**
 * 需要转换为Wav的Activity的基类
 */

public abstract class ConvertWavActivity extends BaseActivity {

    protected AudioSource currentFile;
    protected List<AudioSource> files;
    protected AudioConverter converter;
    protected ConvertListener listener;

    protected abstract ConvertStrategy createConvertStrategy();

    /**
     * 获取输入文件路径数组
     *
     * @return 如果为null，则直接结束自身，返回有效的列表
     */
    protected abstract List<String> getInputPaths();

    protected abstract int getLayoutId();

    protected abstract void init();

    /**
     * 转换结束
     *
     * @param files   转换出来的wav文件
     * @param failed  失败的次数
     * @param aborted 是否是被中断
     */
    private void onConvertFinished(List<AudioSource> files, int failed, boolean aborted) {
        // An aborted conversion closes the screen without any message.
        if (aborted) {
            finish();
            return;
        }
        // With no usable output the screen closes and shows a failure toast.
        if (files.isEmpty()) {
            finish();
            MediaUtils.showToastRes(R.string.proces_fail_retry);
            return;
        }

        // A partial failure only reports how many files failed; editing continues with the rest.
        if (failed != 0) {
            MediaUtils.showToastText(MediaUtils.formatString(R.string.edit_fial_files, failed));
        }
        this.files = files;
        // The first converted file becomes the one the screen works on.
        currentFile = this.files.get(0);
        init();
    }

    protected abstract boolean prepareState();

    protected AudioFormat getConvertOptions() {
        // The format is derived from the current file's bitrate, sample rate and extension.
        return AudioProcessor.normalizeFormat(currentFile.getBitrate(),
                currentFile.getSampleRate(), currentFile.getExtension());
    }

    protected void convertSingle(String path, ConvertListener listener) {
        final List<String> input = new ArrayList<>(1);
        input.add(path);
        convertFiles(input, listener);
    }

    protected void convertFiles(List<String> files, ConvertListener listener) {
        // The listener is stored before starting so the converter callback forwards results to
        // this caller only.
        this.listener = listener;
        converter.convert(files, ".wav");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // If the subclass cannot prepare, the screen finishes before the converter is built.
        if (!prepareState()) {
            finish();
            return;
        }

        converter = new AudioConverter(this,
                new ConvertCallback() {
                    @Override
                    public void onFinished(List<AudioSource> result, int failCount, boolean aborted) {
                        // On the first run files is still null, so nothing is appended and
                        // onConvertFinished sets it. Later conversions add their results to that
                        // list.
                        if (files != null) {
                            files.addAll(result);
                        }
                        if (listener != null) {
                            listener.onConverted(result, failCount, aborted);
                        }
                    }

                    @Override
                    public boolean showDialog(AlertDialog dialog) {
                        // Dialogs the converter passes here are dismissed rather than shown.
                        dismissDialog(dialog);
                        return true;
                    }

                    @Override
                    public boolean shouldSkipDialog(AlertDialog dialog) {
                        return false;
                    }
                });
        converter.setStrategy(createConvertStrategy());

        List<String> files = getInputPaths();
        if (files == null) {
            // 直接返回
            finish();
            return;
        }
        if (files.isEmpty()) {
            // An empty list skips conversion entirely and goes straight to init.
            init();
        } else {
            convertFiles(files, this::onConvertFinished);
        }
    }
}
