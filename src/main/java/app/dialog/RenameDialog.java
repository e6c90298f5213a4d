/*
 * Rename dialog built on BaseDialog, with the current name as its data: a text field prefilled and
 * fully selected, plus cancel and confirm buttons. The keyboard is raised once the field is
 * attached to a window. Confirm with an empty name shows a toast and keeps the dialog open;
 * otherwise the callback gets the name or a cancel, then the dialog closes and the keyboard hides.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvavan.supersound.widget.EditTextView;

import app.media.MediaUtils;

import v89.solvavan.supersound.R;

public class RenameDialog extends BaseDialog<String> implements View.OnClickListener {
    /**
     * Initialized only after BaseDialog's constructor returns, so it is null while initViews runs;
     * it is used only later, at attach time.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallback<String>  callback;
    /**
     * Must keep no initializer: initViews assigns it during the super constructor, and an
     * initializer would run afterwards and reset it.
     */
    private EditTextView nameInput;

    public RenameDialog(Activity activity, String originalName) {
        super(activity, originalName);
    }

    @Override
    protected String getTag() {
        return "RenameDialog";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_dialog_rename;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Dialog;
    }

    @Override
    protected void setupWindow() {
        Window window = dialog.getWindow();
        //noinspection ConstantConditions
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = MediaUtils.dpToPxInt(180.0F);
        window.setAttributes(params);
        dialog.setCancelable(true);
        // Back presses and outside taps also close the dialog, but only through dismiss, so in
        // that case the callback gets neither a result nor a cancel.
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initViews(View view) {
        nameInput = view.findViewById(R.id.dialog_rename_edit);
        nameInput.setDefaultMaxLengthLimit();
        nameInput.setText(data);
        nameInput.selectAll();
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);

        nameInput.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private void showKeyboard() {
                MediaUtils.showKeyboard(nameInput);
            }
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted to the main looper so the keyboard request runs after the attach callback
                // has returned.
                mainHandler.post(this::showKeyboard);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            if (null != callback) {
                callback.onCancel();
            }
            dismiss();
            MediaUtils.hideKeyboard(nameInput);
        } else if (id == R.id.dialog_confirm) {
            String newName = nameInput.getText().toString();
            if (TextUtils.isEmpty(newName)) {
                MediaUtils.showToastRes(R.string.dialog_rename_edit_null);
                return;
            }
            if (null != callback) {
                callback.onResult(newName);
            }
            dismiss();
            MediaUtils.hideKeyboard(nameInput);
        }
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }
}
