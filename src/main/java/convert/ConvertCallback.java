package convert;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** The owner of an AudioConverter: hears its results and decides on the dialogs it offers. */
public interface ConvertCallback {

    void onFinished(List<AudioSource> result, int failCount, boolean aborted);

    /** Offered the converter's dialog; true when the owner took care of it. */
    boolean showDialog(AlertDialog dialog);

    /** True when the dialog is not to be shown at all. */
    boolean shouldSkipDialog(AlertDialog dialog);
}
