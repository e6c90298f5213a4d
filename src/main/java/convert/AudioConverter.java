/*
 * Converts each given audio file off the UI thread into a working copy made by the set strategy,
 * then reports the results to the callback on the UI thread. A non-cancelable "processing" dialog
 * covers the run unless the callback skips it or shows it itself. For each source that converts,
 * the code probes its format and duration and builds an AudioSource pointing at the copy. Each
 * source that fails only adds to a count. setStrategy must be called before convert, because the
 * background loop calls the strategy directly.
 */
package convert;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.audio2.AudioProcessor;
import app.download.TaskExecutor;
import app.media.FileUtils;
import app.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

/**
 * Converts source files, one after another off the UI thread, into working copies made by its
 * strategy; the callback hears the result on the UI thread.
 */
public class AudioConverter {
    private final Activity activity;
    private final ConvertCallback callback;
    private ConvertStrategy strategy;

    public AudioConverter(Activity activity, ConvertCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setStrategy(ConvertStrategy strategy) {
        this.strategy = strategy;
    }

    /** Each source gets a working copy with the given extension in the temp folder. */
    public void convert(List<String> paths, String extension) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.processing)
                .setCancelable(false)
                .create();
        // The dialog is shown here only when the callback neither skips it nor takes it over. It
        // is still dismissed at the end in every case.
        if (!callback.shouldSkipDialog(dialog) && !callback.showDialog(dialog)) {
            dialog.show();
        }
        // The copy keeps later changes to the caller's list from reaching the background loop.
        List<String> sources = new ArrayList<>(paths);
        TaskExecutor.getInstance().execute(() -> {
            List<AudioSource> result = new ArrayList<>(sources.size());
            int failed = 0;
            for (String path : sources) {
                String output = FileUtils.createTempPath(extension);
                if (strategy.convert(path, output)) {
                    AudioFormat format = AudioProcessor.probeFormat(path, FileUtils.getExtensionLower(path));
                    // The probed bitrate is in kbit/s and AudioSource wants bit/s, so 128 becomes
                    // 128000. The channel count is left at 0, meaning unknown.
                    result.add(new AudioSource(path, MediaUtils.getAudioDuration(path),
                            format.getBitRate() * 1000, format.getSampleRate(), 0, output));
                } else {
                    failed++;
                }
            }
            // The lambda needs an effectively final copy of the counter.
            int failCount = failed;
            activity.runOnUiThread(() -> {
                dialog.dismiss();
                // The dialog is dismissed before the callback runs. This converter never reports
                // an aborted run.
                callback.onFinished(result, failCount, false);
            });
        });
    }
}
