/*
 * Wraps a file for the file list, fixing a folder or file icon at construction.
 */
package ui.files;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.text.SimpleDateFormat;

import v89.solvavan.supersound.R;

public class FileItem implements Comparable<FileItem> {
    private final int iconRes;
    private final File file;
    private final SimpleDateFormat dateFormat;

    public FileItem(File file, SimpleDateFormat dateFormat) {
        this.file = file;
        this.dateFormat = dateFormat;
        this.iconRes = file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file;
    }

    @Override
    public int compareTo(FileItem other) {
        // Folders sort before files; within the same kind, order follows File.compareTo on the
        // full path, so a folder named zeta still precedes a file named alpha.
        if ((file.isDirectory()) && !other.file.isDirectory()) return -1;

        if (!file.isDirectory() && other.file.isDirectory()) return 1;

        return file.compareTo(other.file);
    }

    public File getFile() {
        return file;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * A folder's summary fills the string resource with its child count and modified date, using 0
     * when the folder cannot be listed; a file's summary is its readable size, two spaces, then
     * the date.
     */
    public String getSummary(Context context) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            int count = (children != null) ? children.length : 0;
            return String.format(context.getString(R.string.manager_file_folder_summary),
                    String.valueOf(count), dateFormat.format(file.lastModified()));
        } else {
            String size = Formatter.formatFileSize(context, file.length());
            return size + "  " + dateFormat.format(file.lastModified());
        }
    }
}
