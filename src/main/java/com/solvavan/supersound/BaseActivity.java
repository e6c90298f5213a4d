package com.solvavan.supersound;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.media.MediaUtils;
import v89.solvavan.supersound.R;

/**
 * Base of the app's screens. The dialog helpers do nothing while the activity is finishing or
 * destroyed, so a late callback can't show or close a dialog on a window that is gone.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Each screen shows the language chosen in Settings.
        super.attachBaseContext(MediaUtils.wrapWithAppLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
    }

    /** Reads the launch intent's extras; called from onCreate before the subclass builds its views. */
    protected void readIntentExtras() {
    }

    private boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public void showDialog(Dialog dialog) {
        if (dialog != null && isAlive() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog(Dialog dialog) {
        if (dialog != null && isAlive() && dialog.isShowing()) {
            dialog.hide();
        }
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && isAlive() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the plain "processing" dialog that cannot be cancelled, made on the first call. */
    protected AlertDialog showProcessing(AlertDialog dialog) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setMessage(R.string.processing)
                    .setCancelable(false)
                    .create();
        }
        showDialog(dialog);
        return dialog;
    }

    public void showSafely(Dialog dialog) {
        showDialog(dialog);
    }

    public void dismissSafely(Dialog dialog) {
        dismissDialog(dialog);
    }
}
