package app.prompt;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import v89.solvavan.supersound.R;

/**
 * Tells the user that a downloaded track was saved and added to the local audio library.
 */
public class DownloadPrompt {

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.download_prompt_msg)
                .setPositiveButton(R.string.sure, null)
                .show();
    }
}
