/*
 * Runs one audio or video operation, chosen by the integer type given to the constructor, on files
 * the user picked. start checks the count limit, stores the selection and a fresh outputPaths
 * list, then either opens a dedicated activity or shows a dialog that leads to an inner
 * ProcessTask. ProcessTask works through the selected paths on the thread pool, adds each produced
 * file to outputPaths and, when done, shares the outputs or reports failure. The progress dialog,
 * currentTask, selectedItems and outputPaths are shared by the dialogs, the task and its
 * callbacks, so start must run before any of them.
 */
package app.audio2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.supersound.App;
import com.solvavan.supersound.BaseActivity;
import com.solvavan.supersound.ChangeVoiceActivity;
import com.solvavan.supersound.EditActivity;
import com.solvavan.supersound.EqualizerActivity;
import com.solvavan.supersound.InsertActivity;
import com.solvavan.supersound.JoinActivity;
import com.solvavan.supersound.ShareActivity;
import com.solvavan.supersound.SplitActivity;
import com.solvavan.supersound.ToneActivity;
import com.solvavan.supersound.TrackEditActivity;
import com.solvavan.supersound.TrimAudioActivity;
import com.solvavan.supersound.VideoToAudioActivity;
import com.solvavan.supersound.VolumeActivity;
import com.solvavan.supersound.widget.EditTextView;

import app.ads2.SimpleAdSlot;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.SoundSettings;
import app.dialog.CompressDialog;
import app.dialog.VolumeDialog;

import convert.AudioFormat;

import app.task.TaskTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.AudioFile;

import app.util.Callback;

import app.popup.ChoiceResult;
import app.popup.FormatChooserDialog;
import app.popup.FormatOptions;

import v89.solvavan.supersound.R;

public class AudioOperationController {

    /**
     * Host screen, used for dialogs and launches; shareOutputs finishes it when finishOnDone is
     * set.
     */
    private final Activity activity;
    private final int type;
    private final boolean multiMode;
    private final int maxCount;
    private final boolean finishOnDone;
    private AlertDialog progressDialog;
    private TextView progressText;
    private ProcessTask currentTask;
    private SoundSettings soundSettings;
    private List<AudioFile> selectedItems;
    private ArrayList<String> outputPaths;
    private int selectedIndex;

    public AudioOperationController(Activity activity, int type) {
        this(activity, type, true);
    }

    public AudioOperationController(Activity activity, int type, boolean terminal) {
        this.activity = activity;
        this.type = type;
        this.finishOnDone = terminal;
        // Types 2, 3, 6, 13 and 14 allow more than one file; of these, only type 2 has no count
        // limit.
        this.multiMode = type == 2
                || type == 3
                || type == 6
                || type == 13
                || type == 14;
        // Types 3, 6, 13 and 14 accept one file; every other type accepts Integer.MAX_VALUE, so
        // start never blocks those.
        this.maxCount = (type == 3
                || type == 6
                || type == 13
                || type == 14) ? 1 : Integer.MAX_VALUE;

        // Funnel step 1 is logged on construction, step 2 in start and step 3 in
        // ProcessTask.onPreExecute.
        EventReporter.getInstance().logFunnelStep(type, 1);
    }

    /**
     * Returns the selected paths in selection order, or an empty array when nothing is selected.
     * It reads selectedItems, so it is only usable after start has set that list.
     */
    private String[] getSelectedPaths() {
        if (!selectedItems.isEmpty()) {
            String[] paths = new String[selectedItems.size()];
            for (int i = 0; i < selectedItems.size(); i++) {
                paths[i] = selectedItems.get(i).getPath();
            }
            return paths;
        }
        return new String[0];
    }

    /**
     * Called when the user picks a format. With formats {"wav","aac","flac"} and index 1, the
     * callback receives ".aac". The index is then stored per file path, so the next dialog for
     * that file preselects it.
     */
    private void onFormatSelected(String[] formats, Callback<String, Void> onResult, String filePath, ChoiceResult result) {
        selectedIndex = result.getSelectedIndex();
        String ext = "." + formats[selectedIndex];
        if (onResult != null) {
            onResult.invoke(ext);
        }
        soundSettings.setAudioFormatIndex(selectedIndex, filePath);
    }

    private void onVolumeAdjust(float volumeFactor) {
        // A factor of 1 would leave the audio as it is, so no task is started.
        if (volumeFactor == 1) return;
        String[] paths = getSelectedPaths();
        if (paths.length > 0) {
            showProgress();
            // targetName is null, so each output keeps the extension of its own input.
            currentTask = new ProcessTask(null);
            currentTask.volumeFactor = volumeFactor;
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths);
            EventReporter.getInstance().logEditAction("\u97f3\u91cf\u8c03\u6574",
                    paths[0]);
        }
    }

    private void onSaveClicked(DialogInterface dialog, int which) {
        shareOutputs();
    }

    private void onDeleteClicked(DialogInterface dialog, int which) {
        // Removes every finished output from disk and empties the list, so nothing is shared
        // later.
        for (String path : outputPaths) {
            FileUtils.delete(new File(path));
        }
        outputPaths.clear();
    }

    /**
     * outputName is the extension chosen in the format dialog, and it becomes the task's
     * targetName. Returns null because the callback's result type is Void.
     */
    private Void onExtractConfirmed(String[] files, String outputName) {
        showProgress();
        currentTask = new ProcessTask(outputName);
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files);
        EventReporter.getInstance().logEditAction("\u63d0\u53d6\u97f3\u8f68",
                files[0]);
        return null;
    }

    private void shareOutputs() {
        // Outputs are registered with the library and the media manager before the share screen
        // opens.
        AudioLibrary.getInstance().addFiles(outputPaths);
        MediaManager.getInstance().addAudios(outputPaths);
        ShareActivity.open(activity, outputPaths, "audio/*");
        if (finishOnDone) {
            activity.finish();
        }
    }

    private void onCompressConfirmed(String outputPath, String extension, float volumeFactor,
                                     int channels, int sampleRate, int bitRate) {
        // An empty name gives a null output, so ProcessTask builds a unique path for each input
        // instead of writing every file to one path.
        compressAudio(TextUtils.isEmpty(outputPath) ? null
                : FileUtils.getMusicPath(outputPath, extension, false), extension, volumeFactor, channels, sampleRate, bitRate);
    }

    private Void onFormatConfirmed(EditTextView input, String extension) {
        // showFormatDialog hides the name field when more than one file is selected. A hidden
        // field gives a null destination and per-file generated names; otherwise the typed name is
        // used.
        convertFormat(input.getVisibility() == View.GONE ? null
                : FileUtils.getMusicPath(input.getText().toString(), extension, false), extension);
        return null;
    }

    private void openVolumeEditor(String audioPath) {
        // One file opens the volume screen. Several files use the dialog, whose chosen factor goes
        // to onVolumeAdjust and then to a batch task.
        if (selectedItems.size() == 1) {
            VolumeActivity.open(activity, audioPath, 1);
        } else {
            VolumeDialog dialog = new VolumeDialog(activity);
            dialog.setListener(this::onVolumeAdjust);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showSafely(dialog.getDialog());
            } else {
                dialog.getDialog().show();
            }
        }
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        // After cancelling, any files that finished before the cancel are offered for saving or
        // deletion.
        cancelTask();
        if (outputPaths.size() > 0) {
            showSaveDialog();
        }
    }

    private void showProgress() {
        // The dialog is built once and reused. It is not cancelable, so the Cancel button is the
        // only way to stop a running task from it.
        if (progressDialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
            progressText = view.findViewById(R.id.tv_progress);
            progressDialog = new AlertDialog.Builder(activity).setView(view)
                    .setNegativeButton(R.string.cancel, this::onCancelConfirmed)
                    .setCancelable(false).create();
        }

        // The percent text and title are reset on each show, because onProgressUpdate changes the
        // title to a step count.
        progressText.setText("");
        progressDialog.setTitle(MediaUtils.getString(R.string.processing));
        progressDialog.show();
    }

    private void showSaveDialog() {
        // The message is filled in with the number of finished outputs, for example 3.
        String message = String.format(MediaUtils.getString(R.string.save_complete_files), outputPaths.size());
        Dialog saveDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.save, this::onSaveClicked)
                .setNegativeButton(R.string.delet, this::onDeleteClicked).create();

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showSafely(saveDialog);
        } else {
            saveDialog.show();
        }
    }

    private void showFormatDialog(View anchor, EditText input, String filePath, Callback<String, Void> listener) {
        String[] formats;

        // With zero or several files there is no single name to edit, so the name field and its
        // container are hidden. The placeholder path matches no known extension, so all four
        // formats are offered.
        if (selectedItems.size() != 1) {
            input.setVisibility(View.GONE);
            anchor.setVisibility(View.GONE);
            filePath = "xx.xx"; // placeholder without a known audio extension
        }

        // 过滤掉原格式
        String filename = new File(filePath).getName().toLowerCase();
        // The source's own format is left out. For "Song.MP3", lowercased to "song.mp3", the
        // choices are wav, aac and flac.
        if (filename.endsWith(".mp3")) {
            formats = new String[]{"wav", "aac", "flac"};
        } else if (filename.endsWith(".wav")) {
            formats = new String[]{"mp3", "aac", "flac"};
        } else if (filename.endsWith(".aac")) {
            formats = new String[]{"mp3", "wav", "flac"};
        } else if (filename.endsWith(".flac")) {
            formats = new String[]{"mp3", "wav", "aac"};
        } else {
            formats = new String[]{"mp3", "wav", "aac", "flac"};
        }

        if (soundSettings == null)
            soundSettings = new SoundSettings();
        // This local index shadows the field and selects both the preselected entry and the
        // extension used for the name preview.
        int selectedIndex = soundSettings.getAudioFormatIndex(filePath);

        // The preview name is a unique music path built from the base name and the preselected
        // extension, shown without that extension.
        String currentName = FileUtils.getUniqueMusicPathWithName(
                FileUtils.getFileNameWithoutExt(filePath), "." + formats[selectedIndex]);
        input.setText(FileUtils.getFileNameWithoutExt(currentName));

        FormatChooserDialog dialog = new FormatChooserDialog(activity, new FormatOptions(
                "SelectFormatDialog",
                MediaUtils.getString(R.string.select_format), formats, selectedIndex),
                null, anchor, R.string.save);

        // Final copies are needed because filePath is reassigned above and cannot be captured by
        // the lambda.
        String[] finalFormats = formats;
        String finalFilePath = filePath;
        dialog.setOnChoiceListener(result ->
                onFormatSelected(finalFormats, listener, finalFilePath, result)).show();
    }

    private void dismissProgress() {
        // On a BaseActivity, closing goes through dismissSafely; other hosts dismiss the dialog
        // directly.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissSafely(progressDialog);
        } else {
            progressDialog.dismiss();
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /**
     * Start processing task
     *
     * @param files files
     * @return result
     */
    public boolean start(List<AudioFile> files) {
        // Step 2 is logged even when the call returns false because the list is empty or over the
        // limit.
        EventReporter.getInstance().logFunnelStep(type, 2);
        int len = files.size();
        if (len == 0) {
            return false;
        }

        // Over the limit, for example 2 files with type 3, the professional screen opens with the
        // tag "block_task_3" and nothing runs. Debug builds skip this check.
        if (len > getMaxCount() && !App.instance.isDebugBuild()) {
            ProfessionalActivity.startFromContext(activity, "block_task_" + getType());
            return false;
        }

        this.selectedItems = files;
        // A new list for each start, so outputs from an earlier run are never shared again.
        outputPaths = new ArrayList<>();

        // Types that open an activity use only the first file. Types without a case here do
        // nothing, and start still returns true.
        AudioFile item = files.get(0);
        String filePath = item.getPath();

        switch (type) {
            case 1:
                EditActivity.open(activity, filePath, filePath, 1);
                break;
            case 2:
                JoinActivity.open(activity, files);
                break;

            case 3: {
                // Show output file input dialog for format conversion
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_editame, null);
                EditTextView input = view.findViewById(v89.solvavan.supersound.R.id.title);
                input.setDefaultMaxLengthLimit();

                showFormatDialog(view, input, filePath, extension -> onFormatConfirmed(input, extension));
                break;
            }

            case 4:
                TrimAudioActivity.open(activity, filePath, item.getName(), 1);
                break;
            case 5:
                ChangeVoiceActivity.open(activity, filePath, 1);
                break;
            case 6:
                openVolumeEditor(filePath);
                break;

            case 8: {
                InsertActivity.open(activity, filePath, item.getDuration());
                break;
            }
            // Type 9 does no processing. It hands the first file's path and duration back to the
            // calling screen as RESULT_OK and closes it.
            case 9: {
                Intent intent = new Intent();
                intent.putExtra("path", filePath);
                intent.putExtra("duration", item.getDuration());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            case 10: {
                removeVocal(filePath);
                break;
            }
            case 11:
                ToneActivity.open(activity, filePath);
                break;

            case 12:
                EqualizerActivity.open(activity, filePath, item.getDuration());
                break;

            case 13:
                showEncodeDialog(filePath);
                break;
            case 14:
                convertVideoToAudio(filePath);
                break;

            // Type 15 runs the task on only the first path, and ProcessTask splits it into
            // separate video and audio tracks.
            case 15: {
                showProgress();
                currentTask = new ProcessTask(null);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                EventReporter.getInstance().logEditAction("\u89c6\u9891\u7f16\u8f91",
                        filePath);
                break;
            }
            case 17: {
                TrackEditActivity.open(activity, filePath);
                break;
            }
            case 18: {
                SplitActivity.open(activity, filePath);
                break;
            }
            case 19: {
                reverseAudio(filePath);
                break;
            }
        }

        return true;
    }

    private void reverseAudio(String filePath) {
        showProgress();
        currentTask = new ProcessTask(null);
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
        EventReporter.getInstance().logEditAction("\u5012\u653e", filePath);
    }

    private void convertVideoToAudio(String filePath) {
        int n = 0;
        for (AudioFile audioFile : selectedItems) {
            // Counts the selected files that have no audio metadata.
            if (!MediaUtils.hasAudioMetadata(audioFile.getPath())) n++;
        }

        // If every file lacks an audio track, a toast is shown and nothing starts. If at least one
        // has a track, the batch runs on all paths.
        if (n == selectedItems.size()) {
            MediaUtils.showToastRes(R.string.no_audio_track);
            return;
        }

        if (selectedItems.size() == 1) {
            VideoToAudioActivity.open(activity, filePath);
        } else {
            String[] paths = getSelectedPaths();
            if (paths.length > 0) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_editame, null);
                EditTextView input = view.findViewById(v89.solvavan.supersound.R.id.title);
                input.setDefaultMaxLengthLimit();

                // Because there is more than one file here, showFormatDialog replaces ".mp4" with
                // its placeholder and offers all four formats.
                showFormatDialog(view, input, ".mp4", outputName -> onExtractConfirmed(paths, outputName));
            }
        }
    }

    private void removeVocal(String filePath) {
        showProgress();
        currentTask = new ProcessTask(null);
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
        EventReporter.getInstance().logEditAction("\u6d88\u9664\u4eba\u58f0",
                filePath);
    }

    private void cancelTask() {
        // Clears currentTask so a later operation starts fresh. The cancelled task's onPostExecute
        // returns early because isCancelled is then true.
        if (currentTask != null) {
            currentTask.cancelProcessing();
            currentTask = null;
        }
    }

    private void showEncodeDialog(String filePath) {
        String filename = null;
        // Only a single file gets its base name prefilled. With several files the dialog receives
        // null.
        if (selectedItems.size() == 1)
            filename = FileUtils.getFileNameWithoutExt(filePath);
        CompressDialog dialog = new CompressDialog(activity, filename, ".mp3");

        dialog.setListener(this::onCompressConfirmed);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showSafely(dialog.getDialog());
        } else {
            dialog.getDialog().show();
        }
    }

    private void compressAudio(String output, String extension,
                               float volume, int channels, int sampleRate, int bitRate) {
        String[] paths = getSelectedPaths();
        if (paths.length > 0) {
            showProgress();
            // The extension from the dialog becomes targetName, and the dialog's channel, sample
            // rate, bitrate and volume values replace the task defaults.
            currentTask = new ProcessTask(extension);
            currentTask.outputOverride = output;
            currentTask.channels = channels;
            currentTask.sampleRate = sampleRate;
            currentTask.bitrate = bitRate;
            currentTask.volume = volume;

            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths);
            EventReporter.getInstance().logEditAction("\u97f3\u9891\u538b\u7f29",
                    paths[0]);
        }
    }

    private void convertFormat(String destination, String extension) {
        String[] paths = getSelectedPaths();
        if (paths.length > 0) {
            showProgress();
            currentTask = new ProcessTask(extension);
            currentTask.outputOverride = destination;

            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths);
            EventReporter.getInstance().logEditAction("\u683c\u5f0f\u8f6c\u6362",
                    paths[0]);
        }
    }

    /**
     * Wraps a bare path in an AudioFile. Fields other than the path keep their defaults, so
     * duration-based types receive the default duration.
     */
    public void startWithPath(String filePath) {
        List<AudioFile> items = new ArrayList<>();
        AudioFile audioFile = new AudioFile();
        audioFile.setPath(filePath);
        items.add(audioFile);
        start(items);
    }

    public void startWithItem(AudioFile audioFile) {
        List<AudioFile> items = new ArrayList<>();
        items.add(audioFile);
        start(items);
    }

    public int getType() {
        return type;
    }

    /**
     * Processes the paths passed to executeOnExecutor one by one in the background. Each non-null
     * result is appended to the controller's outputPaths, and the result value is always null.
     */
    class ProcessTask extends AsyncTask<String, Integer, String> {
        String targetName;
        String outputOverride;
        float volume; // used for compression
        int channels = 1;
        int sampleRate = 44100;
        /**
         * The defaults 1 channel, 44100 Hz and 128 apply unless compressAudio overrides them.
         */
        int bitrate = 128; // for video editing: missing audio length in ms
        String firstPath;
        int progressTotal;
        float volumeFactor; // used for volume adjustment
        AudioProcessor engine;
        /**
         * The path being written, deleted on cancel. For type 15 it holds the extracted video
         * track.
         */
        String lastOutput;

        ProcessTask(String targetName) {
            this.targetName = targetName;
        }

        private void updatePercent(int percent) {
            // A value of 100 or more is ignored, so a finished file does not show "100%".
            if (percent >= 100)
                return;
            String percentStr = percent + "%";
            progressText.setText(percentStr);
        }

        void cancelProcessing() {
            // Stops the engine, interrupts the background thread, deletes the partial output and
            // tells TaskTracker, in that order.
            if (engine != null)
                engine.cancel();
            cancel(true);
            if (lastOutput != null) {
                FileUtils.delete(new File(lastOutput));
            }
            TaskTracker.getInstance().onTaskCancelled();
        }

        @Override
        protected String doInBackground(String... param) {
            if (param == null || param.length == 0) {
                return null;
            }

            AudioProcessor.ProgressListener listener = ProcessTask.this::updatePercent;
            String output = null;
            firstPath = param[0];
            // The total feeds onProgressUpdate's "(i/n)" title. A single path keeps the plain
            // title.
            progressTotal = param.length;
            for (int i = 0; i < param.length; i++) {
                String file = param[i];
                publishProgress(i + 1);

                // With no target extension, each output keeps its input's extension.
                String name = targetName;
                if (name == null)
                    name = FileUtils.getExtensionLower(file);

                output = outputOverride;
                if (outputOverride == null)
                    output = FileUtils.getUniqueMusicPathWithName(
                            FileUtils.getFileNameWithoutExt(file), name);

                lastOutput = output;

                // The source is probed against the output's extension, and the engine is created
                // with the probed bitrate.
                AudioFormat audioFormat = AudioProcessor.probeFormat(file,
                        FileUtils.getExtensionLower(output));
                engine = AudioProcessor.create(file, name, audioFormat.getBitRate());
                engine.setListener(listener);

                if (3 == type) {
                    output = engine.convertFormat(file, output, audioFormat.getBitRate(), audioFormat.getSampleRate());
                } else if (13 == type) {
                    output = engine.resample(file, output, volume, channels, sampleRate,
                            bitrate, audioFormat.getBitRate(), audioFormat.getSampleRate());
                } else if (10 == type) {
                    String target = output;
                    String tempPath = null;
                    // A FLAC input is first converted to a temporary MP3, and the vocal pass then
                    // runs on that MP3 with a new engine and a unique ".mp3" output. If that
                    // conversion fails or the task is cancelled, the temp file is deleted and the
                    // whole task stops, not only this file.
                    if (file.toLowerCase().endsWith(".flac")) {
                        // FLAC to MP3 conversion before vocal removal
                        tempPath = FileUtils.createTempPath(".mp3");
                        String result = engine.convertFormat(file, tempPath, audioFormat.getBitRate(), audioFormat.getSampleRate());
                        if (result == null || isCancelled()) {
                            FileUtils.delete(new File(tempPath));
                            return null;
                        }

                        output = FileUtils.getUniqueMusicPathWithName(
                                FileUtils.getFileNameWithoutExt(file), ".mp3");
                        engine = AudioProcessor.create(result, output);
                        engine.setListener(listener);
                        file = result;
                    }
                    // Moves lastOutput to the path actually written, so cancelling deletes the
                    // right file.
                    lastOutput = output;
                    output = engine.convertFormatAdvanced(file, output, audioFormat.getBitRate(), audioFormat.getSampleRate());
                    if (tempPath != null) {
                        FileUtils.delete(new File(tempPath));
                    }
                } else if (6 == type) {
                    // An exact 0 is replaced by 0.00001f, so the engine always gets a positive
                    // factor.
                    if (volumeFactor == 0) {
                        volumeFactor = 0.00001f;
                    }
                    output = engine.adjustVolumeWithFade(file, output, volumeFactor, true, audioFormat.getBitRate(), audioFormat.getSampleRate());
                } else if (14 == type) {
                    // These locals shadow the task fields. 0 is passed for AAC sources, and the
                    // probed values otherwise.
                    int bitrate = 0;
                    int sampleRate = 0;

                    // AAC扩展名, 使用默认参数
                    if (!".aac".equals(audioFormat.getExtension())) {
                        bitrate = audioFormat.getBitRate();
                        sampleRate = audioFormat.getSampleRate();
                    }

                    output = engine.extractAudio(file, output, 0f, 0f, bitrate, sampleRate);
                } else if (15 == type) {
                    // Uses two progress steps, video then audio, and a third step when silence has
                    // to be generated.
                    progressTotal = 2;
                    publishProgress(1);
                    // 提取视频
                    String video = engine.extractVideoTrack(file, FileUtils.getTempPath(
                            FileUtils.getFileNameWithoutExt(file), ".mp4"));
                    publishProgress(2);
                    if (isCancelled()) return null;

                    // 提取声音
                    String voice = engine.extractAudio(file, FileUtils.createTempPath(".aac"));
                    if (voice == null) {
                        // 提取失败时生成静音文件
                        progressTotal = 3;
                        publishProgress(3);
                        // 将duration的长度转换为秒
                        float duration = (float) MediaUtils.getAudioDuration(file) / 1000f;
                        String temp = FileUtils.createTempPath(".aac");
                        voice = engine.createSilence(duration, temp);
                    }

                    if (video == null || voice == null) {
                        return null;
                    }

                    // 计算音频缺失时长
                    long duration1 = MediaUtils.getAudioDuration(file);
                    long duration2 = MediaUtils.getAudioDuration(voice);
                    bitrate = 0;
                    // The gap between the source and the extracted audio is kept only when it is
                    // between 100 and 60000 ms. For example, 10000 − 9700 stores 300 in bitrate,
                    // while a 50 ms gap stores 0.
                    if (duration1 != 0 && duration2 != 0) {
                        long diff = duration1 - duration2;
                        if (diff > 100 && diff < 60000) {
                            bitrate = (int) diff;
                        }
                    }
                    // The video path goes in lastOutput and the audio in output, so onPostExecute
                    // can pass both to the editor.
                    lastOutput = video;
                    output = voice;
                } else if (19 == type) {
                    output = engine.reverse(file, output, audioFormat.getBitRate(), audioFormat.getSampleRate());
                } else {
                    output = null;
                }

                // Checked after each file, so a cancel stops the batch between files.
                if (isCancelled())
                    return null;
                // Failed files add nothing, and onPostExecute counts them from the size
                // difference.
                if (output != null)
                    outputPaths.add(output);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When cancelled, onCancelConfirmed has already handled the UI, so nothing is shown
            // here.
            if (isCancelled())
                return;

            currentTask = null;
            dismissProgress();
            // The run counts as successful when at least one file was produced.
            boolean success = !outputPaths.isEmpty();
            TaskTracker.getInstance().onTaskFinished(success);
            String firstOutput = null;

            if (success) {
                firstOutput = outputPaths.get(0);

                // For example, 5 selected and 3 produced gives a toast reporting 2 failed files.
                int fails = selectedItems.size() - outputPaths.size();
                if (fails > 0) {
                    MediaUtils.showToastText(MediaUtils.formatString(R.string.edit_fial_files, fails));
                }
                if (15 == type) {
                    // For type 15 the editor gets the video track, the audio track and the
                    // missing-audio gap stored in bitrate, in ms.
                    EditActivity.openWithVideo(activity, lastOutput, firstOutput, bitrate, 1);
                } else {
                    shareOutputs();
                }
            } else {
                MediaUtils.showToastRes(R.string.proces_fail_retry);
            }

            if (10 == type) {
                EventReporter.getInstance().logRemoveVoice(firstPath, success);
            } else if (13 == type) {
                EventReporter.getInstance().logCompressAudio(firstPath, volume, channels,
                        sampleRate, bitrate, success);
            } else if (3 == type) {
                EventReporter.getInstance().logConvertFormat(firstPath, firstOutput, success);
            } else if (6 == type) {
                EventReporter.getInstance().logSetVolume(firstPath, volumeFactor, success);
            } else if (14 == type) {
                EventReporter.getInstance().logVideoToAudio(firstPath, firstOutput, false, success);
            } else if (19 == type) {
                EventReporter.getInstance().logAudioReverse(firstPath, success);
            }

            CrashWatchDog.getInstance().handleCrash(success, activity);
        }

        @Override
        protected void onProgressUpdate(Integer... p) {
            // Only multi-step runs change the title, for example "processing(2/5)", and they clear
            // the percent text for the new step.
            if (progressTotal > 1) {
                String text = MediaUtils.getString(R.string.processing)
                        + "(" + p[0] + "/" + progressTotal + ")";
                progressDialog.setTitle(text);
                progressText.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. It preloads the result-screen ad and
            // marks the task as started.
            new SimpleAdSlot("ae_result").preloadAd(activity);
            EventReporter.getInstance().logFunnelStep(type, 3);
            TaskTracker.getInstance().onTaskStarted(activity);
        }
    }
}
