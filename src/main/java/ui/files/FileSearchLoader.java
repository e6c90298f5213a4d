/*
 * Finds entries directly inside the root directory whose names start with the search_target text,
 * ignoring case; subfolders are not searched and matches keep listFiles order.
 */
package ui.files;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileSearchLoader extends ResultLoader<List<FileItem>> {
    private final SimpleDateFormat dateFormat;
    private final String rootPath;

    public FileSearchLoader(Context context, String rootPath, SimpleDateFormat dateFormat) {
        super(context);
        this.rootPath = rootPath;
        this.dateFormat = dateFormat;
    }

    private void searchFiles(File dir, String query, List<FileItem> list) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // For example, the query mu matches Music and music.mp3 but not my_music.
                // Lowercasing uses the default locale.
                if (child.getName().toLowerCase().startsWith(query.toLowerCase())) {
                    list.add(new FileItem(child, dateFormat));
                }
            }
        }
    }

    @Override
    public List<FileItem> doLoad(Bundle bundle) {
        List fileItems = new ArrayList();
        File rootDir = new File(rootPath);
        if (bundle != null) {
            String target = bundle.getString("search_target");
            // A null bundle, an absent key or an empty query yields an empty list rather than
            // every entry.
            if (!TextUtils.isEmpty(target)) {
                searchFiles(rootDir, target, fileItems);
            }
        }
        return fileItems;
    }
}
