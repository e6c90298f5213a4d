/*
 * Lists one directory per load for a browser rooted at rootPath. currentPath holds the last
 * directory that could be listed; each load resolves the requested path against it, lists
 * non-hidden children with folders first, and puts a parent entry on top unless the path is the
 * root.
 */
package ui.files;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListLoader extends ResultLoader<List<FileItem>> {
    private final SimpleDateFormat dateFormat;
    private String currentPath;
    private final String rootPath;

    public FileListLoader(Context context, String rootPath, boolean forDialog, SimpleDateFormat dateFormat) {
        super(context);
        this.rootPath = rootPath;
        currentPath = rootPath;
        this.dateFormat = dateFormat;
    }

    @Override
    protected List<FileItem> doLoad(Bundle bundle) {
        List fileItems = new ArrayList();
        String path = null;
        if (bundle != null) {
            path = bundle.getString("load_path");
        } else {
            path = currentPath;
        }
        // "/.." stands for the parent of the current directory
        if ("/..".equals(path)) {
            // For example, with currentPath /sdcard/Music this becomes /sdcard; at the filesystem
            // root getParent returns null and the empty check below falls back to the current
            // path.
            path = new File(currentPath).getParent();
        }
        if (TextUtils.isEmpty(path)) {
            path = currentPath;
        }
        if (path != null) {
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File childFile : files) {
                    if (!childFile.getName().startsWith(".")) {
                        fileItems.add(new FileItem(childFile, dateFormat));
                    }
                }
                // Updated only when the directory could be listed, so an unreadable path leaves
                // the previous location in place.
                currentPath = path;
            }
            Collections.sort(fileItems);

            // Added after sorting so the parent entry always stays first.
            if (!path.equals(rootPath)) {
                fileItems.add(0, new FileItem(new File("/.."), dateFormat));
            }
        }
        return fileItems;
    }
}
