/*
 * Shows a dialog with two seek bars for fade-in and fade-out lengths and reports the chosen
 * lengths in milliseconds. Each bar step is a tenth of a second, so `show` divides the incoming
 * milliseconds by 100 and `onPositive` multiplies by 100 again. The dialog and its bars are built
 * on the first `show` and reused on later calls. Show and dismiss events go to the tracking base
 * class.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solvavan.supersound.view.TextSeekBar;

import v89.solvavan.supersound.R;

import app.clip.TrimClip;

public class FadeDialog extends TrackedDialog {

    private final FadeListener callback;
    private TextSeekBar fadeInSeekBar, fadeOutSeekBar;
    private AlertDialog dialog;

    public FadeDialog(FadeListener callback) {
        this.callback = callback;
    }

    /**
     * Progress counts tenths of a second, so 15 is shown as "1.5s"; the bar and the user flag play
     * no part in the text.
     */
    private static String formatSeconds(TextSeekBar tx, int progress, boolean fromUser) {
        return progress / 10f + "s";
    }

    public void show(Activity activity, long fadein, long fadeout) {
        if (dialog == null) {
            final View contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_fade, null);
            final TextSeekBar.OnTextSeekBarChangeListener l = (tx, progress, fromUser) -> {
                return formatSeconds(tx, progress, fromUser);
            };
            fadeInSeekBar = contentView.findViewById(R.id.seekBar_fadeIn);
            fadeOutSeekBar = contentView.findViewById(R.id.seekBar_fadeOut);
            fadeInSeekBar.setOnTextSeekBarChangeListener(l);
            fadeOutSeekBar.setOnTextSeekBarChangeListener(l);
            // A max of 50 steps caps each fade at 5.0 seconds (50 × 100 ms).
            fadeInSeekBar.setMax(50);
            fadeOutSeekBar.setMax(50);
            dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                    .setView(contentView)
                    .setPositiveButton(R.string.sure, (dlg, which) -> onPositive(dlg, which))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
        // The listeners are attached again on every call, including calls that reuse an existing
        // dialog.
        dialog.setOnShowListener(dlg -> onShow(dlg));
        dialog.setOnDismissListener(dlg -> onDismiss(dlg));
        dialog.show();
        // The progress is set after `dialog.show()` on every call, so a reused dialog shows the
        // new values and not the previous ones. Integer division truncates: 1250 ms becomes 12,
        // which is shown as 1.2s.
        fadeInSeekBar.setProgress((int) (fadein / 100));
        fadeOutSeekBar.setProgress((int) (fadeout / 100));
    }

    private void onPositive(DialogInterface dialog, int which) {
        if (callback != null) {
            // Each step is worth 100 ms, so progress 12 is reported as 1200 ms; anything under 100
            // ms is lost on a round trip (1250 comes back as 1200).
            callback.onConfirm(fadeInSeekBar.getProgress() * 100L,
                    fadeOutSeekBar.getProgress() * 100L);
        }
    }

    private void onShow(DialogInterface dialog) {
        trackShow();
    }

    private void onDismiss(DialogInterface dialog) {
        trackDismiss();
    }

    @Override
    protected String getTag() {
        return "FadeDialog";
    }

    public interface FadeListener {
        void onConfirm(long fadeIn, long fadeOut);
    }

    /**
     * Passes the clip's stored fade-in and fade-out values straight to `show` in the same
     * millisecond units.
     */
    public void showFromState(Activity activity, TrimClip clipAudioState) {
        show(activity, clipAudioState.getFadeIn(), clipAudioState.getFadeOut());
    }
}
