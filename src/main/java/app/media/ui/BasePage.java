/*
 * Base fragment that reports page visits to EventReporter on resume and pause whenever isTrackable
 * allows. It also gives a default activity-result hook and dismisses dialogs only while the
 * hosting activity still exists.
 */
package app.media.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.audio2.EventReporter;

import app.music.ui2.BaseFragment;

public abstract class BasePage extends BaseFragment {
    @Override
    public void onPause() {
        super.onPause();
        if (isTrackable()) {
            EventReporter.getInstance().reportPage(getPageName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTrackable()) {
            EventReporter.getInstance().logClassEvent(getPageName(), getClass());
        }
    }

    abstract String getPageName();

    protected boolean isTrackable() {
        return true;
    }

    /**
     * By default every result is declined; subclasses override this to return true for results
     * they handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected void dismissDialog(Dialog dialog) {
        Activity activity = getActivity();
        // Dismissing while the activity is destroyed or the dialog is hidden is skipped.
        if (activity != null && !activity.isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
