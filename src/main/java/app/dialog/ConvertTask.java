/*
 * Hands one file path or a list of paths, with a MIME type, to a ShareHelper configured at
 * construction; start then calls its share method.
 */
package app.dialog;

import android.app.Activity;

import app.media.ShareHelper;

import java.util.ArrayList;

public class ConvertTask  {
    private final ShareHelper processor = new ShareHelper();

    public ConvertTask(Activity activity, String oldFile, String mimeType) {
        processor.setFilePath(oldFile);
        processor.setMimeType(mimeType);
    }

    public ConvertTask(Activity activity, ArrayList<String> oldFiles, String mimeType) {
        processor.setFilePaths(oldFiles);
        processor.setMimeType(mimeType);
    }

    public void start() {
        processor.share();
    }
}
