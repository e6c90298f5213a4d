/*
 * Shows volume, fade-in and fade-out seek bars, starting from the constructor's values, and
 * reports the chosen values. One shared label formatter formats all three bars, telling them apart
 * by view id. When it formats the volume bar it also stores the new volume in the `volume` field.
 * On confirm, that volume goes out together with both fade bars' progress turned into
 * milliseconds. The dialog is built on the first `show` and reused.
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

public class VolumeAndFadeDialog extends TrackedDialog {

    private VolumeFadeListener listener;
    private TextSeekBar volumeSeekBar, fadeInSeekBar, fadeOutSeekBar;
    private AlertDialog dialog;
    private float volume;
    /**
     * Fade lengths are in milliseconds, while the bars count tenths of a second.
     */
    private int fadeInMillis, fadeOutMillis;

    public VolumeAndFadeDialog(VolumeFadeListener listener, float volume, int fadeIn, int fadeOut) {
        this.listener = listener;
        this.volume = volume;
        this.fadeInMillis = fadeIn;
        this.fadeOutMillis = fadeOut;
    }

    public interface VolumeFadeListener {
        void onConfirm(float volume, long fadeIn, long fadeOut);
    }

    public void show(Activity activity) {
        if (dialog == null) {
            final View contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_volume_and_fade, null);
            final TextSeekBar.OnTextSeekBarChangeListener l = (tx, progress, fromUser) -> {
                return formatProgress(tx, progress, fromUser);
            };
            volumeSeekBar = contentView.findViewById(R.id.seekBar_volume);
            fadeInSeekBar = contentView.findViewById(R.id.seekBar_fadeIn);
            fadeOutSeekBar = contentView.findViewById(R.id.seekBar_fadeOut);
            fadeInSeekBar.setOnTextSeekBarChangeListener(l);
            fadeOutSeekBar.setOnTextSeekBarChangeListener(l);
            // A max of 100 steps allows fades up to 10.0 s. The initial 2500 ms becomes progress
            // 25.
            fadeInSeekBar.setMax(100);
            fadeInSeekBar.setProgress(fadeInMillis / 100);
            fadeOutSeekBar.setMax(100);
            fadeOutSeekBar.setProgress(fadeOutMillis / 100);
            // Volume is kept in hundredths up to 3.00, so a volume of 0.8 becomes progress 80.
            volumeSeekBar.setMax(300);
            volumeSeekBar.setProgress((int) (volume * 100));
            volumeSeekBar.setOnTextSeekBarChangeListener(l);
            dialog = new AlertDialog.Builder(activity)
                    .setView(contentView)
                    .setPositiveButton(R.string.sure, (dlg, which) -> onPositive(dlg, which))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.setOnDismissListener(dlg -> onDismiss(dlg));
            dialog.setOnShowListener(dlg -> onShow(dlg));
        }
        dialog.show();
    }

    /**
     * Formatting the volume bar also writes the `volume` field, so confirm reports the last value
     * formatted. If the bar is never formatted, the constructor's value remains. For example,
     * progress 125 gives 1.25, shown with the default locale's decimal mark.
     */
    private String formatProgress(TextSeekBar volumeSeekBar, int progress, boolean fromUser) {
        if (volumeSeekBar.getId() == R.id.seekBar_volume) {
            volume = progress / 100f;
            return String.format(Locale.getDefault(), "%.2f", volume);
        } else {
            // A fade bar's progress of 25 is shown as "2.5s".
            return progress / 10f + "s";
        }
    }

    private void onPositive(DialogInterface dialog, int which) {
        if (listener != null) {
            // Progress × 100 gives milliseconds, so 25 is reported as 2500 ms, widened to long for
            // the listener.
            listener.onConfirm(volume, fadeInSeekBar.getProgress() * 100,
                    fadeOutSeekBar.getProgress() * 100);
        }
    }

    private void onDismiss(DialogInterface dialog) {
        trackDismiss();
    }

    private void onShow(DialogInterface dialog) {
        trackShow();
    }

    @Override
    protected String getTag() {
        return "VolumeAndFadeDialog";
    }
}
