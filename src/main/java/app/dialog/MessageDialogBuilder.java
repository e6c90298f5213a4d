/*
 * Fluent builder for a simple AlertDialog with a string-resource message, an optional "don't
 * remind again" checkbox and customizable button labels. Setters only record options; create
 * builds the dialog once and caches it, so setter calls made after that do not change it. Button
 * clicks go to the ResultCallback: cancel goes to onCancel, and confirm goes to onResult with the
 * checkbox state.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.media.MediaUtils;

import v89.solvavan.supersound.R;

public class MessageDialogBuilder {
    private Activity activity;
    private AlertDialog dialog;
    private final CharSequence message;
    private AppCompatCheckBox checkBox;
    private ResultCallback<Boolean> callback;
    private boolean cancelable = true;
    private boolean showNotRemind;
    /**
     * A value of -1 means the default: the cancel label here and the sure label for the positive
     * button.
     */
    private int negativeRes = -1;
    private int positiveRes = -1;

    public MessageDialogBuilder(Activity activity, @StringRes int message) {
        this.activity = activity;
        this.message = MediaUtils.getString(message);
    }

    private void onNegative(DialogInterface dialog, int which) {
        notifyCancel();
    }

    private void onPositive(DialogInterface dialog, int which) {
        notifyConfirm();
    }

    @Nullable
    CharSequence getMessage() {
        return message;
    }

    int getNegativeRes() {
        // Passing 0 through setNegativeRes makes this return 0, which create treats as no negative
        // button.
        return negativeRes == -1 ? R.string.cancel : negativeRes;
    }

    int getPositiveRes() {
        return positiveRes == - 1 ? R.string.sure : positiveRes;
    }

    boolean isCancelable() {
        return cancelable;
    }

    @Nullable
    View createCheckboxView() {
        View view = null;
        if (showNotRemind) {
            // The checkbox is created only when requested, so checkBox stays null otherwise.
            view = inflateLayout(R.layout.layout_no_longer_checbox);
            checkBox = view.findViewById(v89.solvavan.supersound.R.id.checkbox);
            checkBox.setText(MediaUtils.getString(R.string.not_remind_again));
        }
        return view;
    }

    @Nullable
    public AlertDialog create() {
        // The dialog is built only on the first call; every later call returns the same instance.
        if (null == dialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            CharSequence message = getMessage();

            if (null != message) {
                builder.setMessage(message);
            }

            View view = createCheckboxView();
            if (null != view) {
                builder.setView(view);
            }

            // A non-cancelable dialog ignores back presses and outside touches, so the user must
            // pick a button.
            builder.setCancelable(isCancelable());

            if (getNegativeRes() != -1 && getNegativeRes() != 0) {
                builder.setNegativeButton(MediaUtils.getString(getNegativeRes()), this::onNegative);
            }

            // getPositiveRes never returns -1, so the positive button is always added.
            if (getPositiveRes() != -1) {
                builder.setPositiveButton(MediaUtils.getString(getPositiveRes()), this::onPositive);
            }

            dialog = builder.create();
        }

        return dialog;
    }

    public Boolean isChecked() {
        CheckBox checkBox = this.checkBox;
        // Returns false whenever the checkbox was never inflated.
        return checkBox != null && checkBox.isChecked();
    }

    View inflateLayout(@LayoutRes int layout) {
        return LayoutInflater.from(activity).inflate(layout, null, false);
    }

    void notifyCancel() {
        // Without a callback, button presses just close the dialog.
        if (callback != null) {
            callback.onCancel();
        }
    }

    void notifyConfirm() {
        if (callback != null) {
            // The confirm result carries the checkbox state, which is false when no checkbox was
            // shown.
            callback.onResult(isChecked());
        }
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialogBuilder setNegativeRes(int negative) {
        this.negativeRes = negative;
        return this;
    }

    public MessageDialogBuilder setCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    public MessageDialogBuilder setPositiveRes(int positive) {
        this.positiveRes = positive;
        return this;
    }

    public void show() {
        // Builds the dialog on demand, then shows it only if it is not already visible, so
        // repeated show calls are harmless.
        create();

        Dialog dialog = this.dialog;
        if (dialog != null && !dialog.isShowing()) {
            this.dialog.show();
        }
    }

    public MessageDialogBuilder setShowNotRemind(boolean showNotRemind) {
        this.showNotRemind = showNotRemind;
        return this;
    }
}
