/*
 * Static helpers that build two dialogs: a media-info alert whose message is assembled from
 * MediaMetadataRetriever fields and the file size, and a sort chooser whose selection is passed
 * back as an integer through a Callback. The info builder returns null on any failure, so callers
 * must check for null before showing.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.media.FileUtils;
import app.media.MediaUtils;

import java.io.File;
import java.io.IOException;

import app.util.Callback;

import app.popup.ChoiceResult;
import app.popup.FormatChooserDialog;
import app.popup.FormatOptions;

import v89.solvavan.supersound.R;

public class MediaInfoDialogs {
    private static void notifySelection(Callback<Integer, Void> callback, ChoiceResult result) {
        if (callback != null) {
            int which = result.getSelectedIndex();
            // Maps selected index 0 to 0 and 1 to 1 before invoking the callback.
            callback.invoke(new int[] {0, 1}[which]);
        }
    }

    public static AlertDialog createMediaInfoDialog(Context context, String mediaPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaPath);
            // A missing duration makes parseLong throw, and the catch below turns that into a null
            // result.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            String resolution = "";
            String bitrate = "";
            String sampling = "";

            // The extension test is case-insensitive; .mp4 files show resolution, and any other
            // file shows bit rate plus sampling rate when present.
            if (mediaPath.toLowerCase().endsWith(".mp4")) {
                // The text is width by height, in that order.
                resolution = MediaUtils.getString(R.string.media_file_resolution) + width + "x" + height + "\n";
            } else {
                String bitRateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                String samplingRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
                int bitRateInt;
                if (TextUtils.isEmpty(bitRateString)) {
                    // With no bit-rate tag, bits per second are estimated from file size and whole
                    // seconds: 1,000,000 bytes over 8000 ms gives 8,000,000 / 8 = 1,000,000, shown
                    // as 1000 Kbps.
                    bitRateInt = (int) ((new File(mediaPath).length() * 8) / ((duration / 1000)));
                } else {
                    bitRateInt = Integer.parseInt(bitRateString);
                }
                bitrate = MediaUtils.getString(R.string.bit_rate) + ": " +
                        (bitRateInt / 1000) + " Kbps\n";
                if (!TextUtils.isEmpty(samplingRate)) {
                    sampling = MediaUtils.getString(R.string.sampling_rate) + ": " +
                            samplingRate + " Hz\n";
                }
            }

            String info = resolution +
                    MediaUtils.getString(R.string.media_file_size)
                    + FileUtils.formatFileSize(new File(mediaPath).length()) + "\n" +
                    MediaUtils.getString(R.string.media_file_duration)
                    + MediaUtils.formatDurationMmSs(duration) + "\n" + bitrate + sampling +
                    MediaUtils.getString(R.string.media_file_path) + mediaPath;

            return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                    .setTitle(R.string.media_file_info)
                    .setMessage(info)
                    .setPositiveButton(R.string.sure, null).create();
        } catch (Exception e) {
            // Any exception, including parse and retriever errors, yields null instead of a
            // dialog.
            return null;
        } finally {
            try {
                // Releasing in finally frees the retriever on both the success path and the
                // null-return path.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static FormatChooserDialog createSortDialog(Activity activity, int sortType, Callback<Integer, Void> callback) {
        int which = 0;
        // Sort type 1 preselects the second entry; any other value preselects the first.
        if (sortType == 1) {
            which = 1;
        }
        FormatOptions options = new FormatOptions("SelectSort", MediaUtils.getString(R.string.sort),
                activity.getResources().getStringArray(R.array.sort_by), which);
        FormatChooserDialog dialog = new FormatChooserDialog(activity, options);
        // A null callback is allowed, and the choice is then ignored.
        dialog.setOnChoiceListener(result -> notifySelection(callback, result));
        return dialog;
    }
}
