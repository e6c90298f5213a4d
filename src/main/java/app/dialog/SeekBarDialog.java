/*
 * Shows one seek bar in a dialog that the caller configures with chained setters and then opens
 * with `show`. The maximum, the change listener and the optional message are read only when the
 * first `show` builds the dialog. The stored progress is applied on every `show`. The change
 * listener is the only way to see the bar's value, because confirming runs no code of its own.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solvavan.supersound.view.TextSeekBar;

import v89.solvavan.supersound.R;

public class SeekBarDialog extends TrackedDialog {

    private AlertDialog dialog;
    private TextSeekBar seekBar;
    private TextSeekBar.OnTextSeekBarChangeListener listener;
    private int max, progress, messageId;

    /**
     * Each setter returns this for chaining. Max, listener and message must be set before the
     * first `show`, since later values are not read again.
     */
    public SeekBarDialog setMax(int max) {
        this.max = max;
        return this;
    }

    public SeekBarDialog setListener(TextSeekBar.OnTextSeekBarChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public SeekBarDialog setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public SeekBarDialog setMessage(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public void show(Activity activity) {
        if (dialog == null) {
            final View contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_seek_bar, null);
            seekBar = contentView.findViewById(R.id.seekBar);
            seekBar.setOnTextSeekBarChangeListener(listener);
            seekBar.setMax(max);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            // A message id of 0 means the dialog has no message.
            if (messageId != 0) {
                builder.setMessage(messageId);
            }
            // The positive button has no handler, so it only closes the dialog.
            dialog = builder
                    .setView(contentView)
                    .setPositiveButton(R.string.sure, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
        dialog.setOnShowListener(dialog -> onShow(dialog));
        dialog.setOnDismissListener(dialog -> onDismiss(dialog));
        dialog.show();
        // Set after `dialog.show()` on every call, so a reused dialog starts from the latest
        // `setProgress` value.
        seekBar.setProgress(progress);
    }

    private void onShow(DialogInterface dialog) {
        trackShow();
    }

    private void onDismiss(DialogInterface dialog) {
        trackDismiss();
    }

    @Override
    protected String getTag() {
        return "SeekBarDialog";
    }
}
