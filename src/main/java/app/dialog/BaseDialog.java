/*
 * Base for dialogs built on a plain Dialog with a themed, inflated layout and attached data, where
 * subclasses supply the layout, theme, window setup and view wiring as hooks the constructor calls
 * in order. Show and dismiss events go to the TrackedDialog tracking methods, and showing is
 * skipped once the activity is finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseDialog<D> extends TrackedDialog implements DialogInterface.OnDismissListener {
    protected final Activity activity;
    protected final Dialog dialog;
    protected final D data;
    private DialogInterface.OnDismissListener onDismissListener;

    public BaseDialog(Activity activity, D data) {
        this.activity = activity;
        this.data = data;
        dialog = new Dialog(activity, getThemeRes());
        View view = View.inflate(activity, getLayoutRes(), null);
        dialog.setContentView(view);
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this::onShow);
        // setupWindow and initViews run during construction, before a subclass's field
        // initializers; a field assigned in one of these hooks must have no initializer, or the
        // initializer will overwrite it.
        setupWindow();
        initViews(view);
    }
    private void onShow(DialogInterface dialog) {
        trackShow();
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected abstract int getLayoutRes();

    protected abstract int getThemeRes();

    protected abstract void setupWindow();

    protected abstract void initViews(View view);

    public void show() {
        if (null != activity && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        trackDismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
