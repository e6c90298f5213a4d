/*
 * Volume picker: a seek bar from 0 to 300, starting at 100, sets a volume factor that the listener
 * receives when the positive button is pressed. Show and dismiss are tracked through
 * TrackedDialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solvavan.supersound.view.TextSeekBar;

import java.util.Locale;

import v89.solvavan.supersound.R;

public class VolumeDialog extends TrackedDialog {
    private final AlertDialog dialog;
    private OnVolumeChangeListener listener;
    /**
     * Holds the last value reported by the seek bar, which is what onConfirm passes on.
     */
    private float volume;

    public VolumeDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_volume, null);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.set_volume)
                .setView(view)
                .setPositiveButton(R.string.sure, this::onConfirm)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(this::onDismissed);
        dialog.setOnShowListener(this::onShown);

        TextSeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(300);
        seekBar.setProgress(100);
        seekBar.setOnTextSeekBarChangeListener(this::onVolumeChanged);
    }

    private void onConfirm(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    private void onDismissed(DialogInterface dialog) {
        trackDismiss();
    }

    private void onShown(DialogInterface dialog) {
        trackShow();
    }

    private String onVolumeChanged(TextSeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 100, so 0..300 maps to 0.00..3.00; 150 gives 1.5, labelled
        // "1.50", or with a comma in locales that use one.
        volume = progress / 100f;
        return String.format(Locale.getDefault(), "%.2f", this.volume);
    }

    @Override
    protected String getTag() {
        return "VolumeDialog";
    }

    public AlertDialog getDialog() {
        // Exposed so that callers show the dialog themselves, since the class has no show method.
        return dialog;
    }

    public void setListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnVolumeChangeListener {
        void onVolumeChanged(float volume);
    }
}
