package app.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.FileUtils;

/**
 * Lets the user pick one image from the gallery. The picked image is copied into the app cache,
 * so the listener gets a file path (null when the copy failed).
 */
public class ImagePicker {
    private static final int REQUEST_PICK_IMAGE = 0x1f01;

    public interface OnImageSelectedListener {
        void onImageSelected(String imagePath);
    }

    private final Activity activity;
    private OnImageSelectedListener listener;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    public void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /** Hand the activity's results here; only a successful pick reaches the listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        String path = copyToCache(data.getData());
        if (listener != null) {
            listener.onImageSelected(path);
        }
    }

    private String copyToCache(Uri uri) {
        File dir = new File(activity.getCacheDir(), "feedback_images");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in != null && FileUtils.copyStream(in, out)) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }
}
